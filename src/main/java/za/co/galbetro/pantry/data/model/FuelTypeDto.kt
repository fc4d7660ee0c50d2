/*
 * Pairs a fuel type key with an optional display label.
 */
package za.co.galbetro.pantry.data.model

data class FuelTypeDto(val key: String, val label: String?)
