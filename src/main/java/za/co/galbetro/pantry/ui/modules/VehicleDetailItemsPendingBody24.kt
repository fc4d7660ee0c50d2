package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.ui.PendingEntryRow

/**
 * Draws the item at index as a PendingEntryRow; every element of items must be a QueuedOp.
 */
class VehicleDetailItemsPendingBody24(
    private val items: List<*>,
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        run {
            // The caller gave no scope state, so ask the composer: 4 if changed, 2 if same.
            if ((changed and 0b0110) == 0) {
                dirty = dirty or if (composer.changed(scope)) 4 else 2
            }
            // Likewise for index: 32 if changed, 16 if same.
            if ((changed and 0b110000) == 0) {
                dirty = dirty or if (composer.changed(index)) 32 else 16
            }
            // Skip when neither scope nor index changed.
            if ((dirty and 0b10010011) == 0b10010010 && composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            run {
                // A non-QueuedOp element throws ClassCastException.
                val op = items.get(index) as QueuedOp
                composer.startReplaceGroup(-1005995734)
                sourceInformation(composer, "C*223@14003L19:VehicleScreens.kt#e60ni3")
                PendingEntryRow(op, composer, QueuedOp.`$stable`)
                composer.endReplaceGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
