package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.ui.PendingEntryRow

/**
 * Draws the item at index as a PendingEntryRow; every element of items must be a QueuedOp.
 */
class VehiclePendingFuelItem(
    private val items: List<*>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-QueuedOp element throws ClassCastException.
        val op = items.get(index) as QueuedOp
        PendingEntryRow(op)
    }
}
