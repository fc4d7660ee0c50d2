package za.co.galbetro.pantry.ui.stock

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * The stock view model's messages: each one in the snackbar (with "Undo" while the last action can
 * be undone), and the "Only … can …" dialog when a member tries a manager's job.
 */
@Composable
fun StockMessages(vm: StockViewModel, snackbar: SnackbarHostState) {
    val message by vm.message.collectAsStateWithLifecycle()
    val state by vm.state.collectAsStateWithLifecycle()
    LaunchedEffect(message) {
        val text = message ?: return@LaunchedEffect
        val undo = state.undoId != null
        val result = snackbar.showSnackbar(
            text,
            actionLabel = if (undo) "Undo" else null,
            withDismissAction = !undo,
            duration = if (undo) SnackbarDuration.Long else SnackbarDuration.Short,
        )
        // Cleared once the snackbar closes; clearing earlier would end this effect.
        vm.clearMessage()
        if (undo && result == SnackbarResult.ActionPerformed) vm.undo() else vm.clearUndo()
    }
    state.blocked?.let { what ->
        AlertDialog(
            onDismissRequest = vm::dismissBlocked,
            title = { Text("Not allowed") },
            text = { Text("Only ${state.ownerName ?: "the owner"} can $what.") },
            confirmButton = { TextButton(onClick = vm::dismissBlocked) { Text("OK") } },
        )
    }
}
