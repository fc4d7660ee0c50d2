/*
 * Summarises purchase history: the amount bought over 30 days (JSON key bought_30d), recent rows,
 * the cheapest record, and the last price in cents and shop.
 */
package za.co.galbetro.pantry.data.model

import com.google.gson.annotations.SerializedName

data class HistoryDto(
    @SerializedName("bought_30d")
    val bought30d: Double?,
    val last: List<PurchaseRowDto>?,
    val cheapest: CheapestDto?,
    val lastPriceCents: Long?,
    val lastShop: String?,
)
