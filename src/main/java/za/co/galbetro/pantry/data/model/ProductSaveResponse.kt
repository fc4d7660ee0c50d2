/*
 * Pairs the saved product, if any, with an optional message.
 */
package za.co.galbetro.pantry.data.model

data class ProductSaveResponse(
    val product: ProductDto?,
    val message: String?
)
