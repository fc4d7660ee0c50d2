/*
 * Turns each sync outcome from a flow into a snackbar message and waits for the user's response.
 * When something failed, it offers a "See why" action, and choosing it moves the shared
 * destination and back-stack state to the Sync screen through go.
 */
package za.co.galbetro.pantry.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import za.co.galbetro.pantry.work.SyncOutcome

// Shows a snackbar for each sync outcome; "See why" opens the Sync screen.
public class MainScaffoldSyncCollector(
    private val snackbarHostState: SnackbarHostState,
    private val destState: MutableState<Dest>,
    private val stackState: MutableState<List<String>>,
) : FlowCollector<SyncOutcome> {
    public override suspend fun emit(outcome: SyncOutcome) {
        // Failures win over pushes: with pushed 3 and failed 2 the text is "3 synced, 2 could not
        // be saved", and with pushed 0 it is "2 could not be saved".
        val message = when {
            outcome.failed > 0 ->
                "${if (outcome.pushed > 0) "${outcome.pushed} synced, " else ""}${outcome.failed} could not be saved"
            // With pushed 1 the text is "1 entry synced"; with pushed 4 it is "4 entries synced".
            outcome.pushed > 0 ->
                if (outcome.pushed == 1) "1 entry synced" else "${outcome.pushed} entries synced"
            outcome.needsRetry -> "No connection - it will sync by itself when you're back online."
            // A manual run with nothing to report gets this message; a non-manual one returns
            // without any snackbar.
            outcome.manual -> "Nothing to sync."
            else -> return
        }
        // This call suspends until the snackbar closes, so the next outcome is only handled after
        // it.
        val result = snackbarHostState.showSnackbar(
            message = message,
            actionLabel = if (outcome.failed > 0) "See why" else null,
            withDismissAction = outcome.failed == 0,
        )
        // Only the failure snackbar has an action label, so only it can lead here.
        if (result == SnackbarResult.ActionPerformed) go(destState, stackState, Dest.Sync)
    }
}
