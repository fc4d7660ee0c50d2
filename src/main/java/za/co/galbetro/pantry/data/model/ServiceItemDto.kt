/*
 * Models a service item's intervals, last completion and status values.
 */
package za.co.galbetro.pantry.data.model

/**
 * Only id is non-null; warningPct and the last-done fields default to null.
 */
data class ServiceItemDto(
    val id: String,
    val name: String?,
    val intervalKm: Long?,
    val intervalMonths: Int?,
    val warningPct: Int? = null,
    val lastDoneKm: Long? = null,
    val lastDoneDate: String? = null,
    val status: String?,
    val usedPct: Int?,
    val remainingLabel: String?
)
