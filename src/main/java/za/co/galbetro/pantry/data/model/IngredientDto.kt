/*
 * Holds an ingredient whose id is required while every other field may be null, including the
 * quantities needed, inStock and missing.
 */
package za.co.galbetro.pantry.data.model

data class IngredientDto(
    val id: String,
    val title: String?,
    val productId: String?,
    val unit: String?,
    val needed: Double?,
    val inStock: Double?,
    val missing: Double?,
    val optional: Boolean?,
)
