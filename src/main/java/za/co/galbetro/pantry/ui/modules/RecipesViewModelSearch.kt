/*
 * Runs a recipe search and stores the results in the state.
 */
package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update

internal suspend fun RecipesViewModel.performSearch(q: String) {
    // Null data becomes an empty list, with searched still set true.
    _state.update { it.copy(results = api.searchRecipes(q).data ?: emptyList(), searched = true) }
}
