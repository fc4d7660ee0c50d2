package za.co.galbetro.pantry.data.model

/** Cheapest price and the shop and date it was seen */
data class CheapestDto(
    val shop: String?,
    val priceCents: Long?,
    val date: String?,
)
