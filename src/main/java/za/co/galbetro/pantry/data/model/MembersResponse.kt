/*
 * Wraps member records and invitations; every field may be null, and all but data default to null.
 */
package za.co.galbetro.pantry.data.model

data class MembersResponse(
    val data: List<MemberDto>?,
    val canManage: Boolean? = null,
    val me: Long? = null,
    val myRole: String? = null,
    val invitations: List<InvitationDto>? = null
)
