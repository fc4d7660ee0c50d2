/*
 * Envelope holding a list of invitations; the list itself may be null.
 */
package za.co.galbetro.pantry.data.model

data class MyInvitationsResponse(
    val data: List<MyInvitationDto>?,
)
