/*
 * Wraps one nullable addedToStock count returned for a done request.
 */
package za.co.galbetro.pantry.data.model

data class DoneResponse(
    val addedToStock: Int?,
)
