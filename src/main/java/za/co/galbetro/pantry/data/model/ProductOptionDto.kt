/*
 * Holds a product's id with an optional display name and unit.
 */
package za.co.galbetro.pantry.data.model

data class ProductOptionDto(
    val id: String,
    val name: String?,
    val unit: String?
)
