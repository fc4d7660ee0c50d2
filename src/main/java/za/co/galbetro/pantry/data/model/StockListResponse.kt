/*
 * Wraps ProductDto entries; canManage and ownerName default to null when omitted.
 */
package za.co.galbetro.pantry.data.model

data class StockListResponse(
    val data: List<ProductDto>?,
    val canManage: Boolean? = null,
    val ownerName: String? = null,
)
