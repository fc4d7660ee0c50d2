/*
 * Wraps the product returned from creating one, and that product may be null.
 */
package za.co.galbetro.pantry.data.model

data class CreateProductResponse(
    val product: ProductDto?
)
