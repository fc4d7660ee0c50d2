/*
 * Records one vehicle event, with a required id and every other field nullable.
 */
package za.co.galbetro.pantry.data.model

data class VehicleEventDto(
    val id: String,
    val type: String?,
    val date: String?,
    val odometerKm: Long?,
    val costCents: Long?,
    val quantity: Double?,
    val provider: String?,
    val note: String?,
)
