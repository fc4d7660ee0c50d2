/*
 * Binds one invitation to a decline callback so a card can call it without arguments.
 */
package za.co.galbetro.pantry.ui

import za.co.galbetro.pantry.data.model.MyInvitationDto

public class DeclineInviteAction(
    private val onDeclineInvite: (MyInvitationDto) -> Unit,
    private val invite: MyInvitationDto,
) : () -> Unit {
    public override fun invoke() {
        onDeclineInvite(invite)
    }
}
