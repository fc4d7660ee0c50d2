/*
 * Carries fuel-economy figures, each nullable so any may be absent; Gson reads lPer100 from the
 * JSON key l_per_100, and spending is whole cents in a Long.
 */
package za.co.galbetro.pantry.data.model

import com.google.gson.annotations.SerializedName

data class EconomySummary(
    val kmPerL: Double?,
    @SerializedName("l_per_100") val lPer100: Double?,
    val lastKmPerL: Double?,
    val fills: Int?,
    val litres: Double?,
    val spentCents: Long?,
)
