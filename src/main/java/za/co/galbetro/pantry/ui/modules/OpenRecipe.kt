/*
 * Fetches one recipe for an optional servings count and stores it as the open detail.
 */
package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update

// Detail ----------------------------------------------------------------

internal suspend fun RecipesViewModel.openRecipe(id: String, servings: Int?) {
    val resp = api.recipe(id, servings)
    _state.update {
        // Servings come from the response first, then the argument, else 4, so a null from both
        // gives 4.
        it.copy(
            detail = resp,
            servings = resp.servings ?: servings ?: 4,
            canManage = resp.canManage ?: it.canManage,
            ownerName = resp.ownerName ?: it.ownerName,
        )
    }
}
