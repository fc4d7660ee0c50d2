/*
 * Holds one done-form draft: existing or new shop choice, shop name, and price text by string key.
 */
package za.co.galbetro.pantry.ui.lists

data class DoneDraft(
    val shopId: String? = null,
    val newShop: Boolean = false,
    val shopName: String = "",
    val prices: Map<String, String> = emptyMap(),
)
