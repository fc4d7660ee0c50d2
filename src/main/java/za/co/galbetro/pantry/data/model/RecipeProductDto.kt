/*
 * Describes a product by a required id plus nullable name and unit fields.
 */
package za.co.galbetro.pantry.data.model

data class RecipeProductDto(
    val id: String,
    val name: String?,
    val unit: String?,
    val unitOne: String?,
)
