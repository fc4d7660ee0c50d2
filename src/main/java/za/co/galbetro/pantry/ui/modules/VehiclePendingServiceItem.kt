package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.ui.PendingEntryRow

/**
 * Shows one queued operation per row; each drawn item must be a QueuedOp, else the cast throws.
 */
internal class VehiclePendingServiceItem(items: List<Any>) {
    private val items: List<Any> = items

    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        PendingEntryRow(items[index] as QueuedOp)
    }
}
