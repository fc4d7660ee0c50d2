package za.co.galbetro.pantry.data.model

/**
 * Message wrapper around a product. Both fields are nullable so a body
 * carrying only a message still fits.
 */
data class ProductMessageResponse(
    val message: String?,
    val product: ProductDto?,
)
