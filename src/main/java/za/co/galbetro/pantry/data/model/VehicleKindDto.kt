/*
 * Pairs a required key with an optional label and emoji.
 */
package za.co.galbetro.pantry.data.model

data class VehicleKindDto(
    val key: String,
    val label: String?,
    val emoji: String?,
)
