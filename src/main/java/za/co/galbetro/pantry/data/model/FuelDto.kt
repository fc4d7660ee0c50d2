/*
 * Carries one fuel fill-up record read by Gson, with every field except id nullable.
 */
package za.co.galbetro.pantry.data.model

import com.google.gson.annotations.SerializedName

/**
 * Money fields are whole cents held as Long, and lPer100 is read from the JSON key l_per_100.
 */
data class FuelDto(
    val id: String,
    val date: String?,
    val odometerKm: Long?,
    val fuelType: String?,
    val litres: Double?,
    val totalCents: Long?,
    val pricePerLitreCents: Long?,
    val fullTank: Boolean?,
    val station: String?,
    val oilLitres: Double?,
    val oilCents: Long?,
    val tyresChecked: Boolean?,
    val tyreNote: String?,
    val kmPerL: Double?,
    @SerializedName("l_per_100")
    val lPer100: Double?,
)
