/*
 * Holds one meter's per-day figures, keyed by a required id; every other field is nullable.
 */
package za.co.galbetro.pantry.data.model

data class MeterDayDto(
    val id: String,
    val name: String?,
    val unit: String?,
    val utility: String?,
    val avgPerDay: Double?,
    val costPerDayCents: Long?,
    val daysLeft: Int?
)
