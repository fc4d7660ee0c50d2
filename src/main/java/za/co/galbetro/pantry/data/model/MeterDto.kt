/*
 * Describes one meter with nullable usage, balance, reading and pricing fields. Only id is
 * required, and the last four properties default to null, so callers may leave them out.
 */
package za.co.galbetro.pantry.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson binds last30Days to the JSON key last_30_days through SerializedName.
 */
data class MeterDto(
    val id: String,
    val name: String?,
    val utility: String?,
    val mode: String?,
    val unit: String?,

    val meterNumber: String?,

    val avgPerDay: Double?,
    @SerializedName("last_30_days")
    val last30Days: Double?,
    val balance: Double?,
    val daysLeft: Int?,

    val lastReading: Double?,
    val lastReadingAt: String?,

    val costPerUnitCents: Long?,
    val photoUrl: String? = null,
    val costPerDayCents: Long? = null,
    val reminderDays: Int? = null,
    val unitPriceCents: Long? = null
)
