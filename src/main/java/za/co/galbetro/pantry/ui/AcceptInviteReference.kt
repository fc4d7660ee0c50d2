/*
 * Adapts the view model's acceptInvite into a plain function value taking one invitation.
 */
package za.co.galbetro.pantry.ui

import za.co.galbetro.pantry.data.model.MyInvitationDto

public class AcceptInviteReference(
    private val viewModel: AppViewModel,
) : (MyInvitationDto) -> Unit {
    public override fun invoke(invite: MyInvitationDto) {
        viewModel.acceptInvite(invite)
    }
}
