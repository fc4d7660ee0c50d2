/*
 * Holds one vehicle and a message, either of which may be null.
 */
package za.co.galbetro.pantry.data.model

data class VehicleSaveResponse(
    val vehicle: VehicleDto?,
    val message: String?,
)
