package za.co.galbetro.pantry.data.model

// Request to open an amount of a product.
data class OpenRequest(
    val productId: String,
    val amount: Double,
    val opUuid: String? = null,
)
