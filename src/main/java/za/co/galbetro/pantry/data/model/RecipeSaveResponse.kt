/*
 * Pairs a recipe with a message; either one may be null.
 */
package za.co.galbetro.pantry.data.model

data class RecipeSaveResponse(
    val recipe: RecipeDto?,
    val message: String?,
)
