package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.staticCompositionLocalOf
import za.co.galbetro.pantry.PantryApp
import androidx.compose.runtime.MutableState
import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.work.SyncRunner

/** Opens the "Waiting to sync" page; MainScaffold provides it. */
val LocalOpenSync = staticCompositionLocalOf<() -> Unit> { {} }

/** The offline queue, as it changes. */
@Composable
fun queuedOps(): List<QueuedOp> {
    val app = LocalContext.current.applicationContext as PantryApp
    return app.offlineQueue.ops.collectAsState().value
}

fun isVehicleOp(op: QueuedOp): Boolean =
    op.type in setOf("fuel.add", "trip.add", "vehicle_event.add", "service_item.done")

val QueuedOp.isMeterOp: Boolean get() = type == "meter_entry.add"

/**
 * "N [label] waiting to sync", with "Sync now" (sends just these) and "View" (the Sync page).
 * Nothing shows while none of the queued ops pass [filter].
 */
@Composable
fun SyncBanner(label: String, filter: (QueuedOp) -> Boolean) {
    val app = LocalContext.current.applicationContext as PantryApp
    val ops = queuedOps().filter(filter)
    if (ops.isEmpty()) return
    val busy = remember { mutableStateOf(false) }
    val openSync = LocalOpenSync.current
    if (busy.value) LaunchedEffect(Unit) { SyncBannerSync(app, ops, busy).run() }
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            val failed = ops.count { it.failed }
            Text(
                "${Emo.SYNC} ${ops.size} $label waiting to sync" + if (failed > 0) " ($failed could not be saved)" else "",
                Modifier.weight(1f), style = MaterialTheme.typography.bodySmall,
            )
            if (busy.value) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            else TextButton(onClick = { busy.value = true }, content = ComposableSingletonsSyncUiKt.lambdaSyncNow)
            TextButton(onClick = openSync, content = ComposableSingletonsSyncUiKt.lambdaView)
        }
    }
}

/** An entry made offline, shown in its list until it syncs (or why it could not). */
@Composable
fun PendingEntryRow(op: QueuedOp) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("${Emo.SYNC} ${op.label}", style = MaterialTheme.typography.bodyMedium)
            Text(
                op.error ?: "Waiting to sync",
                style = MaterialTheme.typography.bodySmall,
                color = if (op.failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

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
