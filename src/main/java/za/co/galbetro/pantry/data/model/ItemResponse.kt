/*
 * Wraps a single ListItemDto that may be null.
 */
package za.co.galbetro.pantry.data.model

data class ItemResponse(val item: ListItemDto?)
