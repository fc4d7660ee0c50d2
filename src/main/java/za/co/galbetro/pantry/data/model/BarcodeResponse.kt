package za.co.galbetro.pantry.data.model

/**
 * Result of a barcode lookup.
 */
data class BarcodeResponse(
    val source: String?,
    val barcode: String?,
    val product: ProductDto?,
    val suggestion: SuggestionDto?,
)
