/*
 * A click handler that passes the bound recipe's id to the onOpen callback.
 */
package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.RecipeDto

internal class RecipeOpenAction(
    private val onOpen: (String) -> Unit,
    private val recipe: RecipeDto,
) : () -> Unit {
    override fun invoke() {
        onOpen(recipe.id)
    }
}
