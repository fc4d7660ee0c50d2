/*
 * Describes one vehicle: only id is required, every other field is nullable, and the last five
 * default to null so callers may omit them.
 */
package za.co.galbetro.pantry.data.model

data class VehicleDto(
    val id: String,
    val name: String?,
    val make: String?,
    val model: String?,
    val year: Int?,
    val registration: String?,
    val fuelType: String?,
    val fuelLabel: String?,
    val odometerKm: Long?,
    val archived: Boolean?,
    val serviceStatus: String?,
    val photoUrl: String? = null,
    val kind: String? = null,
    val emoji: String? = null,
    val vin: String? = null,
    val tankLitres: Double? = null,
)
