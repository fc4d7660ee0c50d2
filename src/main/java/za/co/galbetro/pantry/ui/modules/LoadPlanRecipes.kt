/*
 * Fetches the meal plan for the given week date and stores it, with the lock cleared and the plan
 * marked loaded.
 */
package za.co.galbetro.pantry.ui.modules

import java.time.LocalDate
import kotlinx.coroutines.flow.update

internal suspend fun RecipesViewModel.loadPlanRecipes(week: LocalDate) {
    val resp = api.mealPlan(week.toString())
    _state.update {
        // Null plan data becomes empty; missing owner fields keep their earlier values.
        it.copy(
            locked = null,
            canManage = resp.canManage ?: it.canManage,
            ownerName = resp.ownerName ?: it.ownerName,
            plan = resp.data ?: emptyList(),
            planLoaded = true,
        )
    }
}
