/*
 * Loads options by handing straight off to loadOptionsNow on the view model.
 */
package za.co.galbetro.pantry.ui.modules

internal suspend fun RecipesViewModel.loadOptionsRecipes() {
    loadOptionsNow()
}
