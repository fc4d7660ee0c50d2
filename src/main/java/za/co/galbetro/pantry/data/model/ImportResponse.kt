/*
 * Pairs an optional RecipeDto with an optional message, and either may be null.
 */
package za.co.galbetro.pantry.data.model

data class ImportResponse(
    val recipe: RecipeDto?,
    val message: String?,
)
