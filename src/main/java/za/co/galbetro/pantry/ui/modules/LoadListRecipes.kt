/*
 * Fetches the full recipe list and merges it into state, clearing the lock and setting the loaded
 * flag.
 */
package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update

// List ------------------------------------------------------------------

internal suspend fun RecipesViewModel.loadListRecipes() {
    val resp = api.recipes()
    _state.update {
        // A null list becomes empty; null permission, owner or categories keep their earlier
        // values.
        it.copy(
            list = resp.data ?: emptyList(),
            loaded = true,
            locked = null,
            canManage = resp.canManage ?: it.canManage,
            ownerName = resp.ownerName ?: it.ownerName,
            categories = resp.categories ?: it.categories,
        )
    }
}
