/*
 * Wraps a nullable list of HomeDto, so callers must handle a missing list.
 */
package za.co.galbetro.pantry.data.model

data class HomeListResponse(val data: List<HomeDto>?)
