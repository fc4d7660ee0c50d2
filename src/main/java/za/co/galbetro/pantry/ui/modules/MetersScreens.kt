/*
 * Renders the meter list and a single meter's detail screen, both driven by the state, loading and
 * message flows of MetersViewModel. Messages go to the snackbar through MessageEffect and are
 * cleared with clearMessage. The list screen loads on entry and passes a tapped meter to onOpen.
 * The detail screen opens its id and shows summary figures, weekly usage bars, queued uploads and
 * recorded entries. While the view model holds an entry draft, it also overlays a form sheet. A
 * meter whose mode is "prepaid" changes labels, icons and the form fields throughout.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ElectricBolt
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import za.co.galbetro.pantry.ui.Emo
import za.co.galbetro.pantry.ui.formatAmount
import za.co.galbetro.pantry.ui.rand
import za.co.galbetro.pantry.ui.MessageEffect
import za.co.galbetro.pantry.ui.SubScaffold
import za.co.galbetro.pantry.ui.ChoiceChips
import za.co.galbetro.pantry.ui.NumberField
import za.co.galbetro.pantry.ui.TextFieldRow
import za.co.galbetro.pantry.ui.EmptyState
import za.co.galbetro.pantry.ui.SyncBanner
import za.co.galbetro.pantry.ui.queuedOps
import za.co.galbetro.pantry.ui.rememberPhotoCapture
import za.co.galbetro.pantry.ui.Thumb

/**
 * List of all meters, loaded once when this composable enters composition (the Unit key never
 * changes) and again on each refresh tap.
 */
@Composable
fun MetersScreen(vm: MetersViewModel, snackbar: SnackbarHostState, onBack: (() -> Unit)? = null, onAdd: () -> Unit = {}, onOpen: (String) -> Unit) {
    val meters by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) { vm.loadList() }
    MessageEffect(message, snackbar, vm::clearMessage)

    SubScaffold("Meters", snackbar, onBack, actions = {
        IconButton({ vm.loadList() }, content = ComposableSingletonsMetersScreens.meterListRefreshIcon)
    }, emoji = "⚡") {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (loading) item(content = ComposableSingletonsMetersScreens.meterListLoadingItem)
            item(content = ComposableSingletonsMetersScreens.meterListSyncBanner)
            // Both the empty state and the add-another button wait for meters.loaded, so neither
            // appears before the first load has finished.
            if (meters.loaded && meters.list.isEmpty()) item {
                EmptyState("⚡", "No meters yet", "Add your electricity, water or gas meter to see what you use per day and when prepaid units run out.") { Button(onAdd, Modifier.padding(top = 8.dp), content = ComposableSingletonsMetersScreens.meterListAddButton) }
            }
            if (meters.loaded && meters.list.isNotEmpty()) item {
                OutlinedButton(onAdd, Modifier.fillMaxWidth(), content = ComposableSingletonsMetersScreens.meterListAddAnotherButton)
            }
            // Rows are keyed by meter id, so a reload that reorders or replaces the list keeps
            // each card's identity.
            items(meters.list, key = { it.id }) { meter ->
                Card(Modifier.fillMaxWidth().clickable(onClick = OpenMeterAction(onOpen, meter))) {
                    Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Thumb(meter.photoUrl, 52.dp, utilityIcon(meter.utility), emoji = Emo.utility(meter.utility))
                        Column(Modifier.weight(1f)) {
                            Text(meter.name.orEmpty(), fontWeight = FontWeight.Bold)
                            // A missing average shows a dash, giving for example "– kWh/day · 12
                            // used in 30 days" before there is enough history.
                            Text("${meter.avgPerDay?.formatAmount() ?: "–"} ${meter.unit}/day · ${meter.last30Days.formatAmount()} used in 30 days", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            // Only prepaid meters get this line. With a balance it reads "Balance:
                            // 40 kWh · about 5 days left", dropping the days part when daysLeft is
                            // null. Without a balance it shows a prompt to add a reading.
                            if (meter.mode == "prepaid") Text(if (meter.balance != null) "Balance: ${meter.balance.formatAmount()} ${meter.unit}" + (meter.daysLeft?.let { " · about $it days left" } ?: "") else "Prepaid · add a balance reading to see when it runs out", style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
                        }
                        Icon(Icons.Outlined.ChevronRight, null)
                    }
                }
            }
        }
    }
}

/**
 * Detail for one meter id. The effect is keyed on meterId, so navigating to another meter calls
 * vm.open again.
 */
@Composable
fun MeterDetailScreen(vm: MetersViewModel, meterId: String, snackbar: SnackbarHostState, onBack: () -> Unit) {
    val meters by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    LaunchedEffect(meterId) { vm.open(meterId) }
    MessageEffect(message, snackbar, vm::clearMessage)
    // Detail is ignored unless it belongs to this meterId, so a previously opened meter is not
    // shown while the new one loads.
    val detail = meters.detail?.takeIf { it.meter?.id == meterId }
    val meter = detail?.meter
    // A null meter (still loading) counts as not prepaid.
    val prepaid = meter?.mode == "prepaid"
    val uploadPhoto = rememberPhotoCapture { file -> vm.uploadMeterPhoto(file) }
    // The captured file's absolute path goes into the current draft; if no draft exists, the photo
    // is dropped.
    val draftPhoto = rememberPhotoCapture { file -> meters.draft?.let { vm.updateDraft(it.copy(photoPath = file.getAbsolutePath())) } }
    // Pending "meter_entry.add" operations for this meter only, newest first; they are listed
    // above the server's entries.
    val queued = queuedOps().filter { it.type == "meter_entry.add" && it.payload["meter_id"] == meterId }.sortedByDescending { it.createdAt }

    // While the wizard is editing this meter, the wizard replaces the whole detail screen and
    // nothing below runs.
    if (meters.wizard?.editId == meterId) {
        // Back leaves the screen only if the view model holds no detail at that moment; otherwise
        // navigation stays here.
        MeterWizardScreen(vm, snackbar, onBack = { if (vm.state.value.detail == null) onBack() }, onSaved = {})
        return
    }
    SubScaffold(meter?.name ?: "Meter", snackbar, onBack, actions = {
        IconButton(vm::startEdit, content = ComposableSingletonsMetersScreens.meterDetailEditEmoji)
        IconButton({ vm.open(meterId) }, content = ComposableSingletonsMetersScreens.meterDetailRefreshIcon)
    }, emoji = Emo.utility(meter?.utility)) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (loading) item(content = ComposableSingletonsMetersScreens.meterDetailLoadingItem)
            // Everything below the loading row needs both the detail and its meter, so a loading
            // screen shows at most the spinner.
            if (detail != null && meter != null) {
                // The banner is filtered with the same predicate as the queued list, so it only
                // concerns this meter's pending entries.
                item { SyncBanner("entries", { it.type == "meter_entry.add" && it.payload["meter_id"] == meterId }) }
                item { Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Thumb(meter.photoUrl, 64.dp, utilityIcon(meter.utility), emoji = Emo.utility(meter.utility))
                        TextButton(uploadPhoto) { Text(if (meter.photoUrl == null) "Add meter photo" else "New photo") }
                    }
                    Text("${meter.avgPerDay?.formatAmount() ?: "–"} ${meter.unit}/day", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    Text("Last 30 days: ${meter.last30Days.formatAmount()} ${meter.unit}", style = MaterialTheme.typography.bodyMedium)
                    // Prepaid meters show balance, days left and average cost per unit. Other
                    // meters show the last reading instead, when there is one.
                    if (prepaid) {
                        val bal = meter.balance
                        Text("Balance: " + (if (bal == null) "add a balance reading" else "${bal.formatAmount()} ${meter.unit}") + (meter.daysLeft?.let { " · about $it days left" } ?: ""), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                        meter.costPerUnitCents?.let { Text("Average cost ${it.rand()} per ${meter.unit}", style = MaterialTheme.typography.bodySmall) }
                    } else meter.lastReading?.let { Text("Last reading: ${it.formatAmount()} ${meter.unit}", style = MaterialTheme.typography.bodySmall) }
                } } }
                item { Button(vm::startEntry, Modifier.fillMaxWidth().height(50.dp)) { Text(if (prepaid) "Add purchase or balance" else "Add reading") } }
                // Weekly rows appear only when the detail has at least one week.
                val weeks = detail.byWeek.orEmpty()
                if (weeks.isNotEmpty()) {
                    item(content = ComposableSingletonsMetersScreens.meterDetailWeeklyUsageTitle)
                    // Largest weekly value scales the bars; never zero so the division stays finite.
                    val max = (weeks.maxOfOrNull { it.value ?: 0.0 } ?: 0.0).coerceAtLeast(0.001)
                    // Rows are keyed by week with a "w" prefix; queued and server entries use "q"
                    // and "e", so keys in the shared LazyColumn do not clash.
                    items(weeks, key = { "w${it.week}" }) { week -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Prepaid weeks are labelled "Week " plus the week value; other meters
                        // show the raw week text, clipped to one line in a fixed 92dp column.
                        Box(Modifier.width(92.dp)) { Text(if (meter.mode == "prepaid") "Week ${week.week}" else week.week.orEmpty(), style = MaterialTheme.typography.bodySmall, maxLines = 1) }
                        // Bar width is value divided by the largest week, floored at 3%. With
                        // weeks of 10 and 5, the bars fill 100% and 50%. A zero week still shows a
                        // 3% sliver, as does every week when all values are zero (0 / 0.001 = 0,
                        // raised to 0.03).
                        Box(Modifier.weight(1f).height(13.dp).background(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.shapes.small)) { Box(Modifier.fillMaxWidth(((week.value ?: 0.0) / max).toFloat().coerceAtLeast(0.03f)).height(13.dp).background(MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)) }
                        Text("${(week.value ?: 0.0).formatAmount()} ${meter.unit}", style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
                    } }
                }
                item(content = ComposableSingletonsMetersScreens.meterDetailRecentEntriesTitle)
                // Queued operations have no server id yet, so they are keyed by their operation
                // uuid.
                items(queued, key = { "q${it.opUuid}" }) { op ->
                    Card(Modifier.fillMaxWidth()) { Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Outlined.CloudOff, null, tint = MaterialTheme.colorScheme.tertiary)
                        Text("Waiting to upload · ${op.label}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.tertiary)
                    } }
                }
                items(detail.entries.orEmpty(), key = { "e${it.id}" }) { entry ->
                    val date = runCatching { java.time.Instant.parse(entry.recordedAt).atZone(java.time.ZoneId.systemDefault()).format(java.time.format.DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", java.util.Locale.getDefault())) }.getOrDefault(entry.recordedAt.orEmpty())
                    Card(Modifier.fillMaxWidth()) { Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Prepaid purchases get a ticket and other prepaid entries a meter
                        // display. Non-prepaid entries follow the utility, with anything other
                        // than water or gas falling back to the bolt.
                        Box(Modifier.size(42.dp).background(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.extraLarge), contentAlignment = Alignment.Center) { Text(when { prepaid && entry.type == "purchase" -> "🎟️"; prepaid -> "📟"; meter.utility == "water" -> "💧"; meter.utility == "gas" -> "🔥"; else -> "⚡" }) }
                        Column(Modifier.weight(1f)) {
                            Text(date, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                            // A purchase line adds the paid amount and a shortened token when
                            // present. The token shows its first four and last four characters, so
                            // a token of eight characters or fewer is shown with overlapping
                            // parts.
                            Text(when { prepaid && entry.type == "purchase" -> "Bought ${entry.value.formatAmount()} ${meter.unit}" + (entry.amountCents?.let { " · paid ${it.rand()}" } ?: "") + (entry.token?.let { " · token ${it.take(4)}…${it.takeLast(4)}" } ?: ""); prepaid -> "Balance ${entry.value.formatAmount()} ${meter.unit}"; else -> "Reading ${entry.value.formatAmount()} ${meter.unit}" }, style = MaterialTheme.typography.bodySmall)
                            entry.note?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
                        }
                    } }
                }
            }
        }
    }
    // The sheet is drawn after the scaffold whenever a draft exists, so it sits over the detail
    // screen. Closing calls closeDraft, and the form is given the shared loading flag.
    meters.draft?.let { draft ->
        FormSheet(if (prepaid) "Prepaid ${meter?.unit ?: ""}" else "Meter reading", vm::closeDraft, vm::save, loading) {
            // Only prepaid meters can switch between recording a purchase and a balance; the chip
            // writes the chosen key into draft.type.
            if (prepaid) ChoiceChips(listOf("purchase" to "Bought units", "reading" to "Balance on meter"), draft.type) { vm.updateDraft(draft.copy(type = it)) }
            // The label follows the draft type first: "purchase" means units bought, other prepaid
            // types mean the balance shown on the meter, and anything else is a plain reading.
            NumberField(if (draft.type == "purchase") "Units bought (${meter?.unit})" else if (prepaid) "Balance on the meter (${meter?.unit})" else "Reading (${meter?.unit})", draft.value, { vm.updateDraft(draft.copy(value = it)) }, Modifier.fillMaxWidth())
            // Amount and token fields exist only for purchases, so other entry types never edit
            // them through this form.
            if (draft.type == "purchase") {
                NumberField("Paid (R)", draft.amount, { vm.updateDraft(draft.copy(amount = it)) }, Modifier.fillMaxWidth())
                TextFieldRow("Token (optional)", draft.token, { vm.updateDraft(draft.copy(token = it)) })
            }
            TextFieldRow("Note", draft.note, { vm.updateDraft(draft.copy(note = it)) })
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(draftPhoto) { Text(if (draft.photoPath == null) "Photo of the display" else "Retake photo") }
                if (draft.photoPath != null) Text("Photo added ✓", style = MaterialTheme.typography.bodySmall)
            }
            Text("Saved with the current date and time.", style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Maps a utility key to its icon: "water" and "gas" have their own icons, and null or any other
 * value gets the electricity bolt.
 */
private fun utilityIcon(utility: String?): ImageVector = when (utility) {
    "water" -> Icons.Filled.WaterDrop
    "gas" -> Icons.Filled.LocalFireDepartment
    else -> Icons.Filled.ElectricBolt
}
