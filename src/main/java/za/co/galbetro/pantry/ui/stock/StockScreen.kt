/*
 * Builds the Groceries tab from StockViewModel state: a product list with a search and filter
 * chips. While state.detail holds a product, a product page or an edit page takes the list's
 * place. Every change goes to the view model, and the screen redraws from the state it publishes.
 * The quick-minimum dialog and the output of StockMessages sit over whichever view is showing.
 * ProductPage holds the one-tap actions, an inline purchase sheet, photos and the history, while
 * EditPage rewrites a ProductEdit copy on each change.
 */
package za.co.galbetro.pantry.ui.stock

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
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
import za.co.galbetro.pantry.data.model.ProductDetailResponse
import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.ui.CheckRow
import za.co.galbetro.pantry.ui.ChoiceChips
import za.co.galbetro.pantry.ui.DecimalField
import za.co.galbetro.pantry.ui.EmptyState
import za.co.galbetro.pantry.ui.NumberField
import za.co.galbetro.pantry.ui.PurchaseDraft
import za.co.galbetro.pantry.ui.PurchaseSheet
import za.co.galbetro.pantry.ui.SectionTitle
import za.co.galbetro.pantry.ui.StatusChip
import za.co.galbetro.pantry.ui.SubScaffold
import za.co.galbetro.pantry.ui.TabScaffold
import za.co.galbetro.pantry.ui.Thumb
import za.co.galbetro.pantry.ui.UndoMessageEffect
import za.co.galbetro.pantry.ui.formatAmount
import za.co.galbetro.pantry.ui.rand
import za.co.galbetro.pantry.ui.rememberPhotoCapture
import za.co.galbetro.pantry.ui.rememberPhotoPick

/**
 * The stock view model's messages: each one in the snackbar (with "Undo" while the last action can
 * be undone), and the "Only … can …" dialog when a member tries a manager's job.
 */
@Composable
fun StockMessages(vm: StockViewModel, snackbar: SnackbarHostState) {
    // Both flows are collected with the lifecycle, like those of the screens that call this.
    val message by vm.message.collectAsStateWithLifecycle()
    val state by vm.state.collectAsStateWithLifecycle()
    // The undo action is offered only while state.undoId is set; the three callbacks clear the
    // message, run the undo and drop the pending undo.
    UndoMessageEffect(message, state.undoId != null, snackbar, vm::clearMessage, vm::undo, vm::clearUndo)
    // state.blocked holds the refused action. The dialog names the owner, or says "the owner" when
    // ownerName is null. Both OK and dismissing clear it through vm.dismissBlocked.
    state.blocked?.let { what ->
        AlertDialog(
            onDismissRequest = vm::dismissBlocked,
            title = { Text("Not allowed") },
            text = { Text("Only ${state.ownerName ?: "the owner"} can $what.") },
            confirmButton = { TextButton(onClick = vm::dismissBlocked) { Text("OK") } },
        )
    }
}

/**
 * The Groceries tab: the home's products with a search and the [StockFilter] chips; a product's
 * page (entries, history, the one-tap actions, edit and photo) over it while one is open, and the
 * purchase, edit and quick-minimum sheets.
 */
@Composable
fun StockScreen(vm: StockViewModel, snackbar: SnackbarHostState) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val s = StockScreenSingletons
    // Keyed on Unit, so the list refreshes once when the screen enters the composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { vm.refresh() }
    // Called before the branch below, so messages and the blocked dialog work on the list, product
    // and edit pages alike.
    StockMessages(vm, snackbar)

    // The product's page and its edit page stand in for the list while one is open.
    val detail = state.detail
    val edit = state.edit
    // The edit page also needs an open product; an edit draft without one leaves the list showing.
    if (detail?.product != null && edit != null) {
        EditPage(vm, edit, snackbar)
    } else if (detail?.product != null) {
        ProductPage(vm, detail, detail.product, state.purchase, snackbar)
    } else TabScaffold(
        title = "Groceries",
        snackbarHostState = snackbar,
        emoji = "🧺",
        actions = { IconButton(onClick = { vm.refresh() }, content = s.listRefreshIcon) },
    ) {
        Column(Modifier.fillMaxSize()) {
            // The field shows state.search, and SetSearchRef(vm) receives each change.
            OutlinedTextField(
                state.search, SetSearchRef(vm), Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                leadingIcon = s.searchLeadingIcon, placeholder = s.searchPlaceholder, singleLine = true,
            )
            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per StockFilter entry, selected when it equals state.filter.
                StockFilter.entries.forEach { f ->
                    FilterChip(state.filter == f, { vm.setFilter(f) }, label = { Text(f.label) })
                }
            }
            val rows = state.rows
            LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 96.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The loading item sits above the rows, so the current rows stay visible while a
                // refresh runs.
                if (loading) item(content = s.listLoadingItem)
                // Keys come from each row's product id. The rows must therefore be ProductDto
                // values whose ids are unique in the list, since a LazyColumn rejects a key that
                // is used twice.
                items(rows.size, key = ItemKey({ (it as ProductDto).id }, rows), contentType = ItemContentType(StockNoContentType, rows)) { i ->
                    StockItemContent(rows, vm)(this, i)
                }
                // The empty message appears only when state.loaded is true and no row matched.
                if (state.loaded && rows.isEmpty()) item { EmptyState("🧺", "Nothing here", "No products match this view.") }
            }
        }
    }
    // Shown over whichever page is open while state.quickMin is set; the value changes only
    // through vm.updateQuickMin and comes back in qm.
    state.quickMin?.let { qm ->
        AlertDialog(
            onDismissRequest = CancelQuickMinRef(vm),
            title = { Text("Keep at least · ${qm.product.name.orEmpty()}") },
            text = {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Steps of one that never go below zero: 0.5 minus one is -0.5, which is
                    // raised to 0.0.
                    OutlinedButton(onClick = { vm.updateQuickMin((qm.value - 1).coerceAtLeast(0.0)) }, content = s.quickMinMinusButton)
                    // Without a unit the text is just the amount, with no trailing space.
                    Text("${formatAmount(qm.value)} ${qm.product.unit.orEmpty()}".trim(), style = MaterialTheme.typography.titleMedium)
                    OutlinedButton(onClick = { vm.updateQuickMin(qm.value + 1) }, content = s.quickMinPlusButton)
                    // Sets the minimum straight to zero, which the list then shows as no minimum.
                    IconButton(onClick = { vm.updateQuickMin(0.0) }, content = s.quickMinZeroButton)
                }
            },
            confirmButton = { TextButton(onClick = SaveQuickMinRef(vm), content = s.quickMinSaveText) },
            dismissButton = { TextButton(onClick = CancelQuickMinRef(vm), content = s.quickMinCancelText) },
        )
    }
}

/** One product of the list: picture, name, amount and place, expiry, and its minimum (tap to set). */
@Composable
fun StockRow(p: ProductDto, onQuickMinus: () -> Unit, onClickRow: () -> Unit) {
    // Tapping anywhere on the card opens the product; only the minimum button on the right does
    // something else.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClickRow)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Thumb(p.photoUrl ?: p.imageUrl, emoji = p.groupIcon)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(p.name.orEmpty(), fontWeight = FontWeight.Bold)
                // Joins the amount label and the place with a dot. The place gets its icon only
                // when both are present, and with no place the line is just the amount, for
                // example "2 pcs · 🧊 Freezer" or "2 pcs".
                Text(listOfNotNull(p.amountLabel, p.location?.let { listOfNotNull(p.locationIcon, it).joinToString(" ") }).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    p.expiryLabel?.let { StatusChip(it, if (p.expiry != null) "warn" else "ok") }
                    // Only an explicit true marks the row as running low; null and false show no
                    // chip.
                    if (p.belowMin == true) StatusChip("📉 Running low", "warn")
                }
            }
            TextButton(onClick = onQuickMinus) {
                // A minimum of zero, a negative one or none all show as "min –", so zero and unset
                // look the same.
                Text(p.minStockAmount?.takeIf { it > 0 }?.let { "min ${formatAmount(it)}" } ?: "min –")
            }
        }
    }
}

@Composable
private fun ProductPage(vm: StockViewModel, d: ProductDetailResponse, p: ProductDto, purchase: PurchaseDraft?, snackbar: SnackbarHostState) {
    val s = StockScreenSingletons
    // Camera and gallery both hand the picture to vm.uploadPhoto.
    val takePhoto = rememberPhotoCapture(vm::uploadPhoto)
    val pickPhoto = rememberPhotoPick(vm::uploadPhoto)
    // System back closes the product page and returns to the list instead of leaving the screen.
    BackHandler { vm.closeProduct() }
    SubScaffold(p.name.orEmpty(), snackbar, onBack = vm::closeProduct, actions = {
        IconButton(onClick = takePhoto) { Text("📷") }
        IconButton(onClick = pickPhoto) { Text("🖼️") }
        IconButton(onClick = StartEditRef(vm)) { Text("✏️") }
    }) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Thumb(p.photoUrl ?: p.imageUrl, 72.dp, emoji = p.groupIcon)
                Spacer(Modifier.width(12.dp))
                Column {
                    Text(p.amountLabel ?: formatAmount(p.amount ?: 0.0), style = MaterialTheme.typography.titleLarge)
                    Text(listOfNotNull(p.group, p.location).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                    p.expiryLabel?.let { StatusChip(it, if (p.expiry != null) "warn" else "ok") }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The one-tap actions always use an amount of 1; spoiled is consume with its
                // second argument set to true.
                Button(onClick = { vm.consume(1.0) }, content = s.useOneButton)
                OutlinedButton(onClick = { vm.open(1.0) }, content = s.openOneButton)
                OutlinedButton(onClick = { vm.consume(1.0, true) }, content = s.spoiledOneButton)
            }
            // With no draft the button starts a purchase; with one, the sheet is shown inline in
            // the button's place.
            if (purchase == null) Button(onClick = StartPurchaseRef(vm), content = s.boughtMoreButton)
            else Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    // The places and shops are collected only while the purchase sheet is open.
                    val locations by vm.locations.collectAsStateWithLifecycle()
                    val shops by vm.shops.collectAsStateWithLifecycle()
                    PurchaseSheet(purchase, p.unit.orEmpty(), p.defaultBestBeforeDays, locations, shops, UpdatePurchaseRef(vm))
                    Row(Modifier.align(Alignment.End)) {
                        TextButton(onClick = CancelPurchaseRef(vm), content = s.purchaseCancelText)
                        Button(onClick = PurchaseRef(vm), content = s.addToGroceriesText)
                    }
                }
            }
            TextButton(onClick = { vm.startQuickMin(p) }) {
                // Shows the current minimum when it is above zero and otherwise invites the user
                // to set one; either way, the tap opens the quick-minimum dialog for this product.
                Text(p.minStockAmount?.takeIf { it > 0 }?.let { "Keep at least ${formatAmount(it)} ${p.unit.orEmpty()}" } ?: "Set a minimum to keep")
            }
            SectionTitle("At home")
            // One line per entry: the formatted amount, plus "opened" when an opened date exists;
            // then the place, the best-before date or "never goes off", and the expiry label, with
            // null parts dropped.
            d.entries.orEmpty().forEach { e ->
                Text(listOfNotNull(
                    formatAmount(e.amount ?: 0.0) + (if (e.openedDate != null) " opened" else ""),
                    e.location,
                    e.bestBeforeDate?.let { "best before $it" } ?: "never goes off",
                    e.expiryLabel,
                ).joinToString(" · "))
            }
            // Covers both a null list and an empty one.
            if (d.entries.isNullOrEmpty()) Text("None at home.")
            // The Bought section appears only when the response carries a history.
            d.history?.let { h ->
                SectionTitle("Bought")
                Text("${formatAmount(h.bought30d ?: 0.0)} in the last 30 days")
                // The cheapest purchase shows its price through rand, using 0 cents when none is
                // given, followed by its shop and date.
                h.cheapest?.let { c -> Text("Cheapest: ${rand(c.priceCents ?: 0)} at ${c.shop.orEmpty()} (${c.date.orEmpty()})") }
                // Recent purchases, each with date, amount, price and shop, leaving out the null
                // ones; the amount is always present, as 0 when null.
                h.last.orEmpty().forEach { r ->
                    Text(listOfNotNull(r.date, formatAmount(r.amount ?: 0.0), r.priceCents?.let { rand(it) }, r.shop).joinToString(" · "))
                }
            }
        }
    }
}

/** The product's settings, for those who can manage products. */
@Composable
private fun EditPage(vm: StockViewModel, e: ProductEdit, snackbar: SnackbarHostState) {
    // Every field builds a copy of e and hands it to UpdateEditRef(vm); the page redraws from the
    // ProductEdit the caller passes in next.
    val s = StockScreenSingletons
    val groups by vm.groups.collectAsStateWithLifecycle()
    val locations by vm.locations.collectAsStateWithLifecycle()
    val units by vm.units.collectAsStateWithLifecycle()
    val update = UpdateEditRef(vm)
    // System back, the top bar's back and Cancel all go through CancelEditRef(vm).
    BackHandler(onBack = CancelEditRef(vm))
    SubScaffold("Edit product", snackbar, onBack = CancelEditRef(vm), emoji = "✏️") {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(e.name, { update(e.copy(name = it)) }, Modifier.fillMaxWidth(), label = s.productNameLabel, singleLine = true)
            ChoiceChips(groups.map { it.id to listOfNotNull(it.icon, it.name).joinToString(" ") }, e.groupId) { update(e.copy(groupId = it)) }
            ChoiceChips(locations.map { it.id to listOfNotNull(it.icon, it.name).joinToString(" ") }, e.locationId) { update(e.copy(locationId = it)) }
            ChoiceChips(units.map { it.id to it.name.orEmpty() }, e.unitId) { update(e.copy(unitId = it)) }
            DecimalField("Keep at least", e.minStock) { update(e.copy(minStock = it)) }
            CheckRow("Put on the shopping list when low", e.autoAdd) { update(e.copy(autoAdd = it)) }
            // The day counts are edited as decimals and cut back to whole days with toInt, which
            // drops the fraction: 2.7 becomes 2 and -0.5 becomes 0.
            DecimalField("Best before (days)", e.bestBeforeDays.toDouble()) { update(e.copy(bestBeforeDays = it.toInt())) }
            DecimalField("Days after opening", e.daysAfterOpen.toDouble()) { update(e.copy(daysAfterOpen = it.toInt())) }
            DecimalField("Days after freezing", e.daysAfterFreezing.toDouble()) { update(e.copy(daysAfterFreezing = it.toInt())) }
            Row(Modifier.align(Alignment.End)) {
                TextButton(onClick = CancelEditRef(vm), content = s.editCancelText)
                Button(onClick = SaveEditRef(vm), content = s.editSaveText)
            }
        }
    }
}
