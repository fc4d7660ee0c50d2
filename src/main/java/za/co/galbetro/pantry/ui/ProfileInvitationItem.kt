/*
 * Builds lazy-list content that shows one full-width card per invitation, filling each card with
 * ProfileCancelContent and the shared cancelId state.
 */
package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import za.co.galbetro.pantry.data.model.InvitationDto

/**
 * Returns a lambda rather than emitting items, so the caller must invoke it inside a lazy list
 * scope; every card gets the same cancelId instance.
 */
fun ProfileInvitationItem(
    items: List<InvitationDto>,
    cancelId: MutableState<Long?>,
): LazyListScope.() -> Unit = {
    items(items) { dto ->
        Card(
            modifier = Modifier.fillMaxWidth(),
            content = ProfileCancelContent(
                cancelId = cancelId,
                dto = dto,
            ),
        )
    }
}
