package za.co.galbetro.pantry.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.CoroutineScope

import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.QueuedOp

class WaitingToSyncPendingItem(
    private val items: List<QueuedOp>,
    private val busy: SnapshotStateMap<String, Boolean>,
    private val coroutineScope: CoroutineScope,
    private val app: PantryApp,
    private val deleting: MutableState<QueuedOp?>,
) {
    /**
     * Renders the op at index as an OpCard with remembered busy and delete actions.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
            // Throws if index falls outside items, so items must match the list's item count.
            val op: QueuedOp = items.get(index)
            // A missing entry counts as not busy, so only an explicit true marks the card busy.
            val isBusy: Boolean = busy.get(op.opUuid) == true
            // Rebuilt whenever the scope, app or op instance changes, so the action never holds a
            // stale op.
            val syncNowAction: Function0<Unit> = remember(coroutineScope, app, op) {
                WaitingToSyncSyncNowAction(op, busy, coroutineScope, app)
            }
            // Only a new op instance rebuilds the delete action.
            val deleteAction: Function0<Unit> = remember(op) { WaitingToSyncDeleteAction(op, deleting) }
            OpCard(
                op,
                isBusy,
                syncNowAction,
                null,
                deleteAction,
            )
    }
}
