/*
 * Describes a group by id, with an optional name and an icon that defaults to null.
 */
package za.co.galbetro.pantry.data.model

data class GroupDto(val id: String, val name: String?, val icon: String? = null)
