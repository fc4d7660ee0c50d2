/*
 * One trip keyed by a non-null id; odometer readings, distance, places, reason and the business
 * flag may all be null.
 */
package za.co.galbetro.pantry.data.model

data class TripDto(
    val id: String,
    val date: String?,
    val odoStart: Long?,
    val odoEnd: Long?,
    val distance: Long?,
    val business: Boolean?,
    val fromPlace: String?,
    val toPlace: String?,
    val reason: String?
)
