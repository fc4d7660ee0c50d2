package za.co.galbetro.pantry.ui

import za.co.galbetro.pantry.data.model.MyInvitationDto

// Per-item click adapters for the invitation list: capture the accept/decline
// callback plus the invitation and are passed to InviteCard.
public class AcceptInviteAction(
    private val onAcceptInvite: (MyInvitationDto) -> Unit,
    private val invite: MyInvitationDto,
) : () -> Unit {
    /**
     * The invitation is fixed at construction, so each list row needs its own instance.
     */
    public override fun invoke() {
        onAcceptInvite(invite)
    }
}
