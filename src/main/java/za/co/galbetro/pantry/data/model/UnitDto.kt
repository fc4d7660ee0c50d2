/*
 * A unit keyed by a non-null id, with optional singular and plural names.
 */
package za.co.galbetro.pantry.data.model

data class UnitDto(
    val id: String,
    val name: String?,
    val namePlural: String?
)
