/*
 * Pairs a required list id with an optional name and optional ListItemDto entries.
 */
package za.co.galbetro.pantry.data.model

data class ShoppingListDto(
    val id: String,
    val name: String?,
    val items: List<ListItemDto>?,
)
