package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.ui.modules.formSheetWindow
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

/** "Waiting to sync": what waits, what the server refused (fix or delete), older messages. */
@Composable
fun WaitingToSyncScreen(snackbarHostState: SnackbarHostState) {
    val app = LocalContext.current.applicationContext as PantryApp
    val ops = queuedOps()
    val pending = ops.filter { !it.failed }
    val failed = ops.filter { it.failed }
    var messages by remember { mutableStateOf(app.offlineQueue.lastErrors) }
    val busy = remember { mutableStateMapOf<String, Boolean>() }
    val scope = rememberCoroutineScope()
    val editing = remember { mutableStateOf<QueuedOp?>(null) }
    val deleting = remember { mutableStateOf<QueuedOp?>(null) }
    // The messages grow when a sync is refused.
    LaunchedEffect(ops) { messages = app.offlineQueue.lastErrors }

    TabScaffold(Dest.Sync.label, snackbarHostState, Dest.Sync.emoji, actions = {
        if (pending.isNotEmpty()) TextButton(
            onClick = { syncWaitingOp(busy, scope, app, "all", pending.map { it.opUuid }.toSet()) },
            enabled = busy["all"] != true,
            content = ComposableSingletonsSyncUiKt.lambdaSyncNow,
        )
    }) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            if (ops.isEmpty()) item { EmptyState(Emo.SYNC, "All synced", "Changes made without a connection wait here until they reach the server.") }
            items(
                pending.size,
                key = WaitingToSyncPendingKey({ (it as QueuedOp).opUuid }, pending),
                contentType = WaitingToSyncPendingContentType({ null }, pending),
            ) { index -> WaitingToSyncPendingItem(pending, busy, scope, app, deleting)(this, index) }
            if (failed.isNotEmpty()) {
                item(content = ComposableSingletonsSyncUiKt.lambdaCouldntBeSaved)
                items(
                    failed.size,
                    key = { index -> WaitingToSyncFailedKey({ (it as QueuedOp).opUuid }, failed)(index)!! },
                    contentType = WaitingToSyncFailedContentType(WaitingToSyncNullContentType, failed),
                ) { index -> WaitingToSyncFailedItem(failed, busy, scope, app, editing, deleting)(this, index) }
            }
            if (messages.isNotEmpty()) {
                item(content = ComposableSingletonsSyncUiKt.lambdaOlderMessages)
                items(messages.size, contentType = WaitingToSyncMessageContentType(WaitingToSyncNullContentType, messages)) { index ->
                    WaitingToSyncMessageItem(messages)(this, index)
                }
                item {
                    TextButton(
                        onClick = { app.offlineQueue.lastErrors = emptyList(); messages = emptyList() },
                        content = ComposableSingletonsSyncUiKt.lambdaClear,
                    )
                }
            }
        }
    }

    deleting.value?.let { op ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            title = ComposableSingletonsSyncUiKt.lambdaDeleteItemQuestion,
            text = { Text(op.label) },
            confirmButton = {
                TextButton(onClick = { app.offlineQueue.remove(listOf(op.opUuid)); deleting.value = null },
                    content = ComposableSingletonsSyncUiKt.lambdaDeleteText)
            },
            dismissButton = { TextButton(onClick = { deleting.value = null }, content = ComposableSingletonsSyncUiKt.lambdaKeep) },
        )
    }
    editing.value?.let { op -> FixOpDialog(op, app, busy, scope) { editing.value = null } }
}

/** One queued op: what it is, why it was refused, and sync / fix / delete. */
@Composable
fun OpCard(op: QueuedOp, busy: Boolean, onSync: () -> Unit, onEdit: (() -> Unit)?, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(op.label, style = MaterialTheme.typography.bodyLarge)
            op.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                else TextButton(onClick = onSync, content = ComposableSingletonsSyncUiKt.lambdaSyncNow)
                if (onEdit != null) TextButton(onClick = onEdit, content = ComposableSingletonsSyncUiKt.lambdaFixWithEditIcon)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onDelete, content = ComposableSingletonsSyncUiKt.lambdaDeleteIcon)
            }
        }
    }
}

/** The payload values a person can correct: the numbers and texts, not ids or keys. */
fun editableFields(op: QueuedOp): List<String> = op.payload.filter { (key, value) ->
    !key.endsWith("_id") && key != "op_uuid" && (value is Number || value is String)
}.keys.toList()

/** Sends [ids] now; [key] marks what shows a spinner meanwhile. */
fun syncWaitingOp(busy: SnapshotStateMap<String, Boolean>, scope: CoroutineScope, app: PantryApp, key: String, ids: Set<String>) {
    busy[key] = true
    scope.launch {
        SyncRunner.run(app, ids, manual = true)
        busy.remove(key)
    }
}

internal class WaitingToSyncSyncNowAction(
    private val op: QueuedOp,
    private val busy: SnapshotStateMap<String, Boolean>,
    private val scope: CoroutineScope,
    private val app: PantryApp,
) : () -> Unit {
    override fun invoke() = syncWaitingOp(busy, scope, app, op.opUuid, setOf(op.opUuid))
}

internal class WaitingToSyncDeleteAction(
    private val op: QueuedOp,
    private val deleting: MutableState<QueuedOp?>,
) : () -> Unit {
    override fun invoke() { deleting.value = op }
}

/** Edits a refused op's fields, then sends it again under a new uuid. */
@Composable
private fun FixOpDialog(
    op: QueuedOp,
    app: PantryApp,
    busy: SnapshotStateMap<String, Boolean>,
    scope: CoroutineScope,
    close: () -> Unit,
) {
    val values = remember(op) { mutableStateMapOf<String, String>().apply { editableFields(op).forEach { put(it, op.payload[it].toText()) } } }
    AlertDialog(
        onDismissRequest = close,
        modifier = Modifier.padding(horizontal = 24.dp),
        properties = formSheetWindow,
        title = ComposableSingletonsSyncUiKt.lambdaFixAndTryAgain,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(op.label, style = MaterialTheme.typography.bodySmall)
                values.keys.sorted().forEach { key ->
                    TextFieldRow(key.replace('_', ' '), values[key].orEmpty()) { values[key] = it }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    // Numbers stay numbers; a field cleared or left unreadable keeps its old value.
                    val payload = op.payload + values.mapValues { (key, text) ->
                        when (op.payload[key]) {
                            is Number -> text.replace(",", ".").trim().toDoubleOrNull() ?: op.payload[key]
                            else -> text
                        }
                    }
                    val retried = app.offlineQueue.retry(op.opUuid, payload)
                    close()
                    if (retried != null) syncWaitingOp(busy, scope, app, retried.opUuid, setOf(retried.opUuid))
                },
                content = ComposableSingletonsSyncUiKt.lambdaSaveAndSync,
            )
        },
        dismissButton = { TextButton(onClick = close, content = ComposableSingletonsSyncUiKt.lambdaCancel) },
    )
}

private fun Any?.toText(): String = when (this) {
    is Double -> formatAmount(this)
    null -> ""
    else -> toString()
}
