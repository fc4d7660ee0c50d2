/*
 * Groups product, category and meal lists with a canManage flag, all nullable.
 */
package za.co.galbetro.pantry.data.model

data class RecipeOptionsResponse(
    val products: List<RecipeProductDto>?,
    val categories: List<CategoryDto>?,
    val meals: List<KeyLabelDto>?,
    val canManage: Boolean?,
)
