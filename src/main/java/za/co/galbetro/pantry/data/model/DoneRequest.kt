package za.co.galbetro.pantry.data.model

/**
 * Body sent when a shopping list is marked done, with the shop and the
 * prices paid.
 */
data class DoneRequest(
    val shopId: String?,
    val shopName: String?,
    val prices: Map<String, Long>,
)
