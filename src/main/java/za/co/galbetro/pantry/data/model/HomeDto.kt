/*
 * Describes one home with its role, plan, currency, timezone and expiry warning days, all nullable
 * except id.
 */
package za.co.galbetro.pantry.data.model

data class HomeDto(
    val id: String,
    val name: String?,
    val role: String?,
    val planStatus: String?,
    val planName: String?,
    val isPaid: Boolean?,
    val currency: String?,
    val timezone: String?,
    val expiryWarningDays: Int?,
)
