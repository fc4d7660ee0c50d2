/*
 * Wraps a nullable recipe list; the other three fields default to null when omitted.
 */
package za.co.galbetro.pantry.data.model

data class RecipesResponse(
    val data: List<RecipeDto>?,
    val categories: List<CategoryDto>? = null,
    val canManage: Boolean? = null,
    val ownerName: String? = null,
)
