/*
 * One match row: a required name plus nullable measure, productId, amount and how.
 */
package za.co.galbetro.pantry.data.model

data class MatchRowDto(
    val name: String,
    val measure: String?,
    val productId: String?,
    val amount: Double?,
    val how: String?
)
