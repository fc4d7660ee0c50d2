package za.co.galbetro.pantry.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import kotlinx.coroutines.CoroutineScope

import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.QueuedOp

import kotlin.jvm.internal.Lambda

class SyncItemContentLambda(
    private val items: List<QueuedOp>,
    private val busy: SnapshotStateMap<String, Boolean>,
    private val coroutineScope: CoroutineScope,
    private val app: PantryApp,
    private val deleting: MutableState<QueuedOp?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Renders the op at index as an OpCard with remembered busy and delete actions.
     */
    override fun invoke(lazyItemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // When these bits are unset, ask the composer: 4 means the scope changed, 2 means
        // unchanged.
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(lazyItemScope)) 4 else 2)
        }
        // Same check for index, using 32 for changed and 16 for unchanged.
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip when neither the scope nor the index changed
        if ((dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // Throws if index falls outside items, so items must match the list's item count.
            val op: QueuedOp = items.get(index)
            // Must stay paired with endReplaceGroup below, or the composer's group structure
            // breaks.
            composer.startReplaceGroup(577396970)
            sourceInformation(composer, "C*249@12543L37,249@12608L17,249@12498L128:SyncUi.kt#wselb6")
            // A missing entry counts as not busy, so only an explicit true marks the card busy.
            val isBusy: Boolean = busy.get(op.opUuid) == true
            sourceInformationMarkerStart(composer, 434269054, "CC(remember):SyncUi.kt#9igjgp")
            // Rebuilt whenever the scope, app or op instance changes, so the action never holds a
            // stale op.
            val invalid: Boolean =
                composer.changedInstance(coroutineScope) or composer.changedInstance(app) or composer.changedInstance(
                    op
                )
            var remembered: Any? = composer.rememberedValue()
            // Composer.Empty means nothing is remembered yet in this slot.
            if (invalid || remembered === Composer.Empty) {
                remembered = WaitingToSyncBusyAction(op, busy, coroutineScope, app)
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val busyAction: Function0<Unit> = remembered as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 434271114, "CC(remember):SyncUi.kt#9igjgp")
            // Only a new op instance rebuilds the delete action.
            val opChanged: Boolean = composer.changedInstance(op)
            var rememberedDelete: Any? = composer.rememberedValue()
            if (opChanged || rememberedDelete === Composer.Empty) {
                rememberedDelete = WaitingToSyncDeleteAction(op, deleting)
                composer.updateRememberedValue(rememberedDelete)
            }
            @Suppress("UNCHECKED_CAST")
            val deleteAction: Function0<Unit> = rememberedDelete as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            OpCard(
                op,
                isBusy,
                busyAction,
                null,
                deleteAction,
                composer,
                3072
            )
            composer.endReplaceGroup()
            // Closes the trace opened above, under the same condition.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
