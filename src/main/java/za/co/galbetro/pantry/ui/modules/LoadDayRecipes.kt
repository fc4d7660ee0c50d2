/*
 * Fetches one date's meals, stores them in state, clears the lock and marks the day as loaded.
 */
package za.co.galbetro.pantry.ui.modules

import java.time.LocalDate
import kotlinx.coroutines.flow.update

// Day ------------------------------------------------------------------

internal suspend fun RecipesViewModel.loadDayRecipes(date: LocalDate) {
    val resp = api.mealDay(date.toString())
    _state.update {
        // A null meal list becomes empty, while missing permission or owner fields keep their
        // earlier values.
        it.copy(
            locked = null,
            canManage = resp.canManage ?: it.canManage,
            ownerName = resp.ownerName ?: it.ownerName,
            day = resp.data ?: emptyList(),
            dayLoaded = true,
        )
    }
}
