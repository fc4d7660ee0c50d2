/*
 * Holds one member record, whose numeric id is the only non-null field.
 */
package za.co.galbetro.pantry.data.model

data class MemberDto(
    val id: Long,
    val name: String?,
    val email: String?,
    val role: String?
)
