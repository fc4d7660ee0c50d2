/*
 * Groups a nullable product and entry list; history, canManage and ownerName default to null when
 * omitted.
 */
package za.co.galbetro.pantry.data.model

data class ProductDetailResponse(
    val product: ProductDto?,
    val entries: List<EntryDto>?,
    val history: HistoryDto? = null,
    val canManage: Boolean? = null,
    val ownerName: String? = null
)
