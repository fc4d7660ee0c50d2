/*
 * Draws one invitation card for a lazy list index. It looks the invitation up in the shared list
 * and wraps the accept and decline callbacks with that invitation before handing them to
 * InviteCard.
 */
package za.co.galbetro.pantry.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import za.co.galbetro.pantry.data.model.MyInvitationDto

public class InviteItemContent(
    private val items: List<MyInvitationDto>,
    private val onAcceptInvite: (MyInvitationDto) -> Unit,
    private val onDeclineInvite: (MyInvitationDto) -> Unit,
) {
    // Renders one invitation row of the lazy list.
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items; an index past the end throws
        // IndexOutOfBoundsException.
        val invite = items[index]
        // Callbacks are remembered per callback and invitation.
        val onAccept = remember(onAcceptInvite, invite) { AcceptInviteAction(onAcceptInvite, invite) }
        // A new invitation or callback builds a fresh action, while recompositions with the same
        // pair get back the same instance.
        val onDecline = remember(onDeclineInvite, invite) { DeclineInviteAction(onDeclineInvite, invite) }
        InviteCard(
            invite,
            onAccept,
            onDecline,
        )
    }
}
