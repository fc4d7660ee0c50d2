/*
 * Pairs an optional ServiceItemDto with an optional message string.
 */
package za.co.galbetro.pantry.data.model

data class ServiceItemSaveResponse(
    val item: ServiceItemDto?,
    val message: String?
)
