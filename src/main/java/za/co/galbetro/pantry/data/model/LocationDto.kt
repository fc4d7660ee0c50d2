/*
 * Holds one location record; only id is required, and icon defaults to null.
 */
package za.co.galbetro.pantry.data.model

data class LocationDto(val id: String, val name: String?, val isFreezer: Boolean?, val icon: String? = null)
