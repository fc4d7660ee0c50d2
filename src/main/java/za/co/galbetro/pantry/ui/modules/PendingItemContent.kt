package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.ui.PendingEntryRow

/**
 * Draws one PendingEntryRow for the queued operation at each index; the scope goes unused.
 */
private class PendingItemContent(
    private val items: List<QueuedOp>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val op = items[index]
        PendingEntryRow(op)
    }
}
