/*
 * Holds one match row: name is non-null, every other field is nullable.
 */
package za.co.galbetro.pantry.data.model

data class CommunityMatchRowDto(
    val name: String,
    val measure: String?,
    val productId: String?,
    val amount: Double?,
    val how: String?,
    val optional: Boolean?,
    val hint: String?,
)
