/*
 * Wraps a nullable list of loose items, so callers must handle a null list.
 */
package za.co.galbetro.pantry.data.model

data class LooseItemsResponse(val data: List<LooseItemDto>?)
