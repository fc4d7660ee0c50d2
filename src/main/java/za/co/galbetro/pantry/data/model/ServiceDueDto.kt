/*
 * Describes one due service entry; every field, including vehicleId, is nullable.
 */
package za.co.galbetro.pantry.data.model

data class ServiceDueDto(
    val vehicleId: String?,
    val vehicle: String?,
    val item: String?,
    val status: String?,
    val remaining: String?
)
