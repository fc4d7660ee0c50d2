/*
 * Pairs a required key with a label that may be null.
 */
package za.co.galbetro.pantry.data.model

data class KeyLabelDto(val key: String, val label: String?)
