/*
 * Both fields default to null, so a caller can set done, amount, or both.
 */
package za.co.galbetro.pantry.data.model

data class UpdateItemRequest(
    val done: Boolean? = null,
    val amount: Double? = null
)
