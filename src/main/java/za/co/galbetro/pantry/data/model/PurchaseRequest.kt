/*
 * Describes one product purchase; only productId and amount are required, and the shop fields
 * default to null.
 */
package za.co.galbetro.pantry.data.model

data class PurchaseRequest(
    val productId: String,
    val amount: Double,
    val bestBeforeDate: String?,
    val locationId: String?,
    val priceCents: Long?,
    val opUuid: String?,
    val shopId: String? = null,
    val shopName: String? = null
)
