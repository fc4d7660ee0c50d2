/*
 * Groups lists, products, shops, the selected list id and an optional done draft into one
 * immutable value.
 */
package za.co.galbetro.pantry.ui.lists

import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.data.model.ShopDto
import za.co.galbetro.pantry.data.model.ShoppingListDto

data class ListsState(
    val lists: List<ShoppingListDto> = emptyList(),
    val selectedId: String? = null,
    val products: List<ProductDto> = emptyList(),
    val loaded: Boolean = false,
    val shops: List<ShopDto> = emptyList(),
    val lastShopId: String? = null,
    val done: DoneDraft? = null,
) {
    /**
     * Falls back to the first list when selectedId is null or matches nothing; null only when
     * lists is empty.
     */
    val selected: ShoppingListDto?
        get() = lists.firstOrNull { it.id == selectedId } ?: lists.firstOrNull()
}
