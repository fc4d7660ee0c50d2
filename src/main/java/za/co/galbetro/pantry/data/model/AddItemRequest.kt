/*
 * Request body for adding an item; product, note and amount are all nullable.
 */
package za.co.galbetro.pantry.data.model

data class AddItemRequest(
    val productId: String?,
    val note: String?,
    val amount: Double?,
)
