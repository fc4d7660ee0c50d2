/*
 * Groups a vehicle with its summaries and its service, fuel, trip, event and station lists, and
 * every part is nullable.
 */
package za.co.galbetro.pantry.data.model

data class VehicleDetailResponse(
    val vehicle: VehicleDto?,
    val summary: EconomySummary?,
    val logbook: LogbookSummary?,
    val serviceItems: List<ServiceItemDto>?,
    val fuel: List<FuelDto>?,
    val trips: List<TripDto>?,
    val events: List<VehicleEventDto>?,
    val stations: List<String>?,
    val lastTripEnd: Long?,
)
