/*
 * Adapts the view model's declineInvite into a plain function value taking one invitation.
 */
package za.co.galbetro.pantry.ui

import za.co.galbetro.pantry.data.model.MyInvitationDto

public class DeclineInviteReference(
    private val viewModel: AppViewModel,
) : (MyInvitationDto) -> Unit {
    public override fun invoke(invite: MyInvitationDto) {
        viewModel.declineInvite(invite)
    }
}
