/*
 * Holds one invitation: its home, sender, role, role label and expiry.
 */
package za.co.galbetro.pantry.data.model

data class MyInvitationDto(
    val id: Long,
    val homeId: String?,
    val home: String?,
    val invitedBy: String?,
    val role: String?,
    val roleLabel: String?,
    val expiresAt: String?,
)
