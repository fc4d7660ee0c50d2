package za.co.galbetro.pantry.ui

import androidx.compose.runtime.MutableState
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.work.SyncRunner

private class SyncBannerSync(
    private val app: PantryApp,
    private val ops: List<QueuedOp>,
    private val busy: MutableState<Boolean>,
) {
    /**
     * Syncs every queued op in this banner's list in one run, then clears the banner's busy flag.
     */
    suspend fun run() {
        // The set drops any duplicate op ids before they reach the runner.
        val ids = ops.map { it.opUuid }.toSet()
        SyncRunner.run(app, ids, true)
        // Cleared only after the run returns, so the banner stays busy for the whole sync.
        busy.value = false
    }
}
