/*
 * Bundles a recipe with its servings and ingredients; the last four fields default to null when
 * omitted.
 */
package za.co.galbetro.pantry.data.model

data class RecipeDetailResponse(
    val recipe: RecipeDto?,
    val servings: Int?,
    val ingredients: List<IngredientDto>?,
    /** Detailed ingredient rows for the editor. */
    val edit: List<EditIngredientDto>? = null,
    val sharing: SharingDto? = null,
    val canManage: Boolean? = null,
    val ownerName: String? = null
)
