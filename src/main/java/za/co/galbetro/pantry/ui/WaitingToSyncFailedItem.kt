package za.co.galbetro.pantry.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.QueuedOp

/**
 * Renders one queued op as a card in a lazy list, wiring its sync, edit and delete actions.
 */
internal class WaitingToSyncFailedItem(
    private val items: List<QueuedOp>,
    private val busy: SnapshotStateMap<String, Boolean>,
    private val scope: CoroutineScope,
    private val app: PantryApp,
    private val editing: MutableState<QueuedOp?>,
    private val deleting: MutableState<QueuedOp?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val q = items[index]
        // An op with no entry in the map counts as not busy.
        val isBusy = busy[q.opUuid] == true
        // Editing is only offered for ops that have editable fields.
        val startEdit = if (editableFields(q).isNotEmpty()) {
            { editing.value = q }
        } else {
            null
        }
        OpCard(
            q,
            isBusy,
            { syncWaitingOp(busy, scope, app, q.opUuid, setOf(q.opUuid)) },
            startEdit,
            { deleting.value = q },
        )
    }
}
