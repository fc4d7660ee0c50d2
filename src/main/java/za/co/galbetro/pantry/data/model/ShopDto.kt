/*
 * Describes a shop; only id is non-null, the rest may be null.
 */
package za.co.galbetro.pantry.data.model

data class ShopDto(
    val id: String,
    val name: String?,
    val isDefault: Boolean?,
    val groceries: Boolean?,
    val fuel: Boolean?,
)
