/*
 * Draws the Scan tab from ScanViewModel state and sends every tap back to the view model. While
 * state.result is null it offers the camera, a typed barcode, a name search and the loose-item
 * list. Once a result exists, ResultPanel shows one of two things: a form for a new product, or
 * the known product handled by the current ScanMode. NameSearch serves both sides. On the input
 * side it can start a product without a barcode; on the new-product side it links the pending code
 * to an existing product. Beyond the view model's flows, the screen itself keeps only the typed
 * barcode and the loose-item ticks.
 */
package za.co.galbetro.pantry.ui.scan

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import za.co.galbetro.pantry.data.model.LooseItemDto
import za.co.galbetro.pantry.data.model.MasterData
import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.ui.AmountStepper
import za.co.galbetro.pantry.ui.ChoiceChips
import za.co.galbetro.pantry.ui.ComposableSingletonsCommon
import za.co.galbetro.pantry.ui.DecimalField
import za.co.galbetro.pantry.ui.NumberField
import za.co.galbetro.pantry.ui.PurchaseSheet
import za.co.galbetro.pantry.ui.SectionTitle
import za.co.galbetro.pantry.ui.StatusChip
import za.co.galbetro.pantry.ui.TabScaffold
import za.co.galbetro.pantry.ui.Thumb
import za.co.galbetro.pantry.ui.UndoMessageEffect
import za.co.galbetro.pantry.ui.formatAmount
import za.co.galbetro.pantry.ui.stock.StockScreenSingletons

/**
 * The Scan tab: a barcode from the camera (zxing's scanner activity) or typed, or a product found
 * by name; then, by mode, buy it, use it or look at it. An unknown code becomes a new product, or is
 * linked to one picked by name. Loose items (fruit and veg without a code) are added from a list.
 */
@Composable
fun ScanScreen(vm: ScanViewModel, snackbar: SnackbarHostState) {
    // All three flows are collected with the lifecycle, so the screen stops reading them while it
    // is not at least started.
    val state by vm.state.collectAsStateWithLifecycle()
    val master by vm.master.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // zxing's ScanContract hands back null contents when the scan is cancelled, so only a code
    // that was actually read reaches the handler built by ScanScreenBarcodeFromScan(vm).
    val camera = rememberLauncherForActivityResult(ScanContract()) { r -> r.contents?.let(ScanScreenBarcodeFromScan(vm)) }
    // Each message in the snackbar, with "Undo" while the last purchase or use can be undone.
    UndoMessageEffect(message, state.undoId != null, snackbar, vm::clearMessage, vm::undo, vm::clearUndo)

    TabScaffold("Scan", snackbar, emoji = "📷") {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The selected tab is the mode's ordinal, which lines up because the tabs below are
            // built from ScanMode.entries in the same order.
            TabRow(selectedTabIndex = state.mode.ordinal) {
                ScanMode.entries.forEach { m -> Tab(state.mode == m, { vm.setMode(m) }, text = { Text(m.label) }) }
            }
            // With no result yet the input side is shown; as soon as the view model sets a result,
            // the panel below takes its place until result is null again.
            if (state.result == null) {
                // Starts zxing's scanner activity with a prompt and the beep turned off; its
                // answer arrives in the launcher above.
                Button(onClick = { camera.launch(ScanOptions().setPrompt("Point the camera at a barcode").setBeepEnabled(false)) },
                    modifier = Modifier.fillMaxWidth().height(56.dp)) { Text("📷 Scan a barcode") }
                // The typed code lives only in this branch of the composition, so it starts empty
                // again each time the input side comes back after a result.
                var code by remember { mutableStateOf("") }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    NumberField("Barcode", code, { code = it }, Modifier.weight(1f))
                    Spacer(Modifier.width(8.dp))
                    // The typed text goes as it is, empty or not, to the handler from
                    // ScanScreenBarcodeFromLookup(vm).
                    Button(onClick = { ScanScreenBarcodeFromLookup(vm)(code) }) { Text("Look up") }
                }
                // state.looking covers the barcode lookup only; the name search shows its own bar
                // from state.searching inside NameSearch.
                if (state.looking) LinearProgressIndicator(Modifier.fillMaxWidth())
                // offerNew is true here, so a typed name can become a product without a barcode.
                NameSearch(vm, state, "…or find it by name", offerNew = true)
                OutlinedButton(onClick = ScanScreenOpenLooseItems(vm), modifier = Modifier.fillMaxWidth()) { Text("🍌 Loose items (fruit & veg)") }
            } else {
                // ResultPanel draws nothing when there is neither a product nor a new-product
                // draft, leaving only the Scan another button.
                ResultPanel(vm, state, master)
                // The same busy flag disables the action buttons inside ResultPanel, so the bar
                // and the disabled buttons always appear together.
                if (state.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
                OutlinedButton(onClick = ScanScreenReset(vm), modifier = Modifier.fillMaxWidth()) { Text("Scan another") }
            }
        }
    }
    // Drawn outside the scaffold whenever state.loose is set, so the dialog can open over either
    // side of the screen.
    state.loose?.let { LooseItems(vm, it) }
}

/**
 * With no product it edits state.newProduct, writing every field change back through
 * vm.updateNewProduct as a copy of the draft; with a product it shows a header and then the part
 * that matches state.mode.
 */
@Composable
private fun ResultPanel(vm: ScanViewModel, state: ScanState, master: MasterData) {
    val p = state.product
    if (p == null) {
        // No product and no draft means there is nothing to show yet.
        val d = state.newProduct ?: return
        val sug = state.result?.suggestion
        Text(
            when {
                // Brand and name are joined with the missing ones left out, so a suggestion that
                // has only a name shows just that name.
                sug != null -> "New here · found in the catalogue: ${listOfNotNull(sug.brand, sug.name).joinToString(" ")}"
                state.result?.barcode != null -> "Code ${state.result.barcode} is new here."
                else -> "A new product without a barcode."
            },
            fontWeight = FontWeight.Bold,
        )
        OutlinedTextField(d.name, { vm.updateNewProduct(d.copy(name = it)) }, Modifier.fillMaxWidth(),
            label = StockScreenSingletons.productNameLabel, singleLine = true)
        // Each chip list maps master data to id and label pairs; null icons and names are dropped,
        // and a missing list gives no chips at all.
        ChoiceChips(master.groups.orEmpty().map { it.id to listOfNotNull(it.icon, it.name).joinToString(" ") }, d.groupId) { vm.updateNewProduct(d.copy(groupId = it)) }
        ChoiceChips(master.locations.orEmpty().map { it.id to listOfNotNull(it.icon, it.name).joinToString(" ") }, d.locationId) { vm.updateNewProduct(d.copy(locationId = it)) }
        ChoiceChips(master.units.orEmpty().map { it.id to it.name.orEmpty() }, d.unitId) { vm.updateNewProduct(d.copy(unitId = it)) }
        // Text that does not parse as an Int stores null, including digits beyond Int range such
        // as 99999999999; because the field shows d.bestBeforeDays, it then reads empty.
        NumberField("Best before (days)", d.bestBeforeDays?.toString().orEmpty(), { vm.updateNewProduct(d.copy(bestBeforeDays = it.toIntOrNull())) }, Modifier.fillMaxWidth())
        DecimalField("Keep at least", d.minStock) { vm.updateNewProduct(d.copy(minStock = it)) }
        // Disabled while busy, so a second tap cannot start another create while one is running.
        Button(onClick = vm::createProduct, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) { Text("Create product") }
        // Linking by name is offered only when there is a code to link; offerNew is false, so this
        // search cannot start a second draft.
        if (state.result?.barcode != null) NameSearch(vm, state, "…or pick the product it belongs to", offerNew = false)
        // Stops here so the product view below is never drawn for a draft.
        return
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Thumb(p.photoUrl ?: p.imageUrl, 56.dp, emoji = p.groupIcon)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(p.name.orEmpty(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Prefers the amount label and falls back to the formatted raw amount, using 0 when
            // that is missing too.
            Text("${p.amountLabel ?: formatAmount(p.amount ?: 0.0)} at home", style = MaterialTheme.typography.bodySmall)
            // The chip is warn when an expiry is set and ok otherwise; with no label there is no
            // chip.
            p.expiryLabel?.let { StatusChip(it, if (p.expiry != null) "warn" else "ok") }
        }
    }
    when (state.mode) {
        ScanMode.Purchase -> {
            // The draft in state.purchase is edited through vm.updatePurchase. The product
            // supplies the unit and its default best-before days, and the master data supplies the
            // places and shops, with empty lists when those are null.
            PurchaseSheet(state.purchase, p.unit.orEmpty(), p.defaultBestBeforeDays, master.locations.orEmpty(), master.shops.orEmpty(), vm::updatePurchase)
            Button(onClick = vm::purchase, enabled = !state.busy, modifier = Modifier.fillMaxWidth(), content = StockScreenSingletons.addToGroceriesText)
        }
        ScanMode.Consume -> {
            AmountStepper(state.consumeAmount, p.unit.orEmpty(), vm::updateConsume)
            // The whole row toggles spoiled; the checkbox has no handler of its own, so a tap on
            // it falls through to the row.
            Row(Modifier.clickable { vm.toggleSpoiled() }, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(state.spoiled, null)
                Text("Spoiled (thrown away)")
            }
            Button(onClick = vm::consume, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
                // trim drops the trailing space when the product has no unit.
                Text("Use ${formatAmount(state.consumeAmount)} ${p.unit.orEmpty()}".trim())
            }
        }
        ScanMode.Lookup -> Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each line is left out when its data is missing: the group and location line when
            // both are absent, the minimum when it is not above 0, and the barcodes when the list
            // is empty.
            listOfNotNull(
                listOfNotNull(p.group, p.location).joinToString(" · ").ifEmpty { null },
                p.nextBestBefore?.let { "Next best before $it" },
                p.minStockAmount?.takeIf { it > 0 }?.let { "Keep at least ${formatAmount(it)} ${p.unit.orEmpty()}" },
                p.defaultBestBeforeDays?.let { "Keeps $it days" },
                p.barcodes?.takeIf { it.isNotEmpty() }?.let { "Barcodes: ${it.joinToString(", ")}" },
            ).forEach { Text(it) }
        }
    }
}

/** The live name search; a pick selects the product, or links a pending unknown code to it. */
@Composable
private fun NameSearch(vm: ScanViewModel, state: ScanState, label: String, offerNew: Boolean) {
    // Every keystroke goes straight to vm.search; the query, the results and the searching flag
    // all come back through state.
    OutlinedTextField(state.query, vm::search, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        trailingIcon = { if (state.query.isNotEmpty()) IconButton(onClick = ScanScreenClearSearch(vm)) { Text("✕") } })
    if (state.searching) LinearProgressIndicator(Modifier.fillMaxWidth())
    // Each hit is a tappable row, and vm.pick receives the tapped product.
    state.results.forEach { p -> ResultRow(p) { vm.pick(p) } }
    // A new product is offered only for at least two characters after trimming, so " a " does not
    // qualify while "ab" does; the label shows the trimmed query, but newWithoutBarcode receives
    // it untrimmed.
    if (offerNew && state.query.trim().length >= 2) {
        TextButton(onClick = { vm.newWithoutBarcode(state.query) }) { Text("＋ New without barcode: ${state.query.trim()}") }
    }
}

/**
 * A compact card for one search hit: photoUrl is preferred over imageUrl, and a missing amount
 * label shows as empty text.
 */
@Composable
private fun ResultRow(p: ProductDto, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Thumb(p.photoUrl ?: p.imageUrl, 36.dp, emoji = p.groupIcon)
            Spacer(Modifier.width(10.dp))
            Text(p.name.orEmpty(), Modifier.weight(1f), fontWeight = FontWeight.Bold)
            Text(p.amountLabel.orEmpty(), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The loose-item templates; the ones the home already has are ticked and fixed. */
@Composable
private fun LooseItems(vm: ScanViewModel, items: List<LooseItemDto>) {
    // Ticks are kept by item name and live only while the dialog is in the composition, so
    // reopening it starts with nothing ticked; two items with the same name would tick together.
    var chosen by remember { mutableStateOf(setOf<String>()) }
    AlertDialog(
        onDismissRequest = vm::closeLooseItems,
        title = { Text("Loose items") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                SectionTitle("Tick what you want to keep track of")
                items.forEach { item ->
                    val have = item.exists == true
                    // Rows that are already here are not clickable, so their names can never enter
                    // chosen.
                    Row(Modifier.fillMaxWidth().clickable(enabled = !have) { chosen = if (item.name in chosen) chosen - item.name else chosen + item.name },
                        verticalAlignment = Alignment.CenterVertically) {
                        // Checked when the item is already here or has been ticked; the null
                        // handler leaves clicks to the row.
                        Checkbox(have || item.name in chosen, null, enabled = !have)
                        Text(listOfNotNull(item.emoji, item.name, if (have) "(already here)" else null).joinToString(" "))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = { vm.addLooseItems(chosen.toList()) }) { Text("Add") } },
        dismissButton = { TextButton(onClick = vm::closeLooseItems, content = ComposableSingletonsCommon.getCancelButtonText()) },
    )
}
