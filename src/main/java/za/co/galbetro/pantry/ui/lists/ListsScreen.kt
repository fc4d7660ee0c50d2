/*
 * Shows the selected shopping list and sends every edit back to ListsViewModel; the screen itself
 * keeps only menu, dialog and text-field state. It collects state, loading and message from the
 * view model and splits the selected list's items into open lines, grouped under headers, and
 * ticked lines, shown in a trolley section. The top bar holds list-wide actions, AddBar at the
 * bottom submits new items, and DoneSheet appears over everything only while the state holds a
 * done-shopping draft. Each tap calls one view-model method, and the new state flows back in
 * through these collectors.
 */
package za.co.galbetro.pantry.ui.lists

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import za.co.galbetro.pantry.data.model.ListItemDto
import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.ui.Emo
import za.co.galbetro.pantry.ui.MessageEffect
import za.co.galbetro.pantry.ui.NumberField
import za.co.galbetro.pantry.ui.ShopPicker
import za.co.galbetro.pantry.ui.TabScaffold
import za.co.galbetro.pantry.ui.Thumb
import za.co.galbetro.pantry.ui.modules.FormSheet

/** Active shopping list; done items collect in a Trolley section. */
@Composable
fun ListsScreen(vm: ListsViewModel, snackbar: SnackbarHostState) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so a
    // backgrounded screen does not keep reading the flows.
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // The Unit key makes this refresh run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.refresh() }
    MessageEffect(message, snackbar, vm::clearMessage)

    // Every item ends up in exactly one of the two lists below. A done value of null counts as
    // open, because only a literal true goes to the trolley.
    val all = state.selected?.items.orEmpty()
    val list = all.filter { it.done != true }
    val done = all.filter { it.done == true }

    TabScaffold(
        title = state.selected?.name ?: "Shopping list",
        snackbarHostState = snackbar,
        emoji = "🛒",
        actions = {
            var menu by remember { mutableStateOf(false) }
            var clearAll by remember { mutableStateOf(false) }
            IconButton(onClick = vm::startDone, content = { Text("✓✓") })
            if (done.isNotEmpty()) {
                // The shortcut only appears when something is ticked, and it sends the same
                // "ticked" argument as the menu entry below.
                IconButton(onClick = { vm.clear("ticked") }, content = { Text("🧹") })
            }
            IconButton(onClick = { menu = true }, content = { Text("⋮") })
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                DropdownMenuItem(
                    text = { Text("Add items that are below minimum") },
                    onClick = { menu = false; vm.addBelowMin() },
                )
                // It is disabled rather than hidden, so the menu keeps the same layout whether or
                // not any items are ticked.
                DropdownMenuItem(
                    text = { Text("Clear ticked items") },
                    enabled = done.isNotEmpty(),
                    onClick = { menu = false; vm.clear("ticked") },
                )
                // Nothing is cleared here. The entry only raises the clearAll flag, and
                // vm.clear("all") runs only from the dialog's confirm button. Because menu and
                // clearAll use remember rather than rememberSaveable, an open dialog closes on a
                // configuration change.
                DropdownMenuItem(
                    text = { Text("Clear whole list") },
                    onClick = { menu = false; clearAll = true },
                )
                DropdownMenuItem(
                    text = { Text("Refresh") },
                    onClick = { menu = false; vm.refresh() },
                )
            }
            if (clearAll) AlertDialog(
                onDismissRequest = { clearAll = false },
                title = { Text("Clear the whole list?") },
                text = { Text("Everything on \"${state.selected?.name ?: "the list"}\" will be removed.") },
                confirmButton = {
                    TextButton(onClick = { clearAll = false; vm.clear("all") }) { Text("Clear") }
                },
                dismissButton = {
                    TextButton(onClick = { clearAll = false }) { Text("Cancel") }
                },
            )
        },
    ) {
        // imePadding lifts the whole column, including AddBar, above the soft keyboard while the
        // text field has focus.
        Column(Modifier.fillMaxSize().imePadding()) {
            // weight(1f) gives the list all the height AddBar does not use, so the add bar stays
            // pinned to the bottom.
            LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // List chips appear only when there is more than one list to switch between. A
                // chip is highlighted when its id equals the selected list's id.
                if (state.lists.size > 1) item {
                    Row(
                        Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        state.lists.forEach { l ->
                            FilterChip(
                                selected = l.id == state.selected?.id,
                                onClick = { vm.select(l.id) },
                                label = { Text(l.name ?: "List") },
                            )
                        }
                    }
                }
                if (loading) item { Text("Loading…", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                // The empty hint waits for state.loaded, so it does not flash before the first
                // load. It also needs the ticked items to be empty, so a list with only ticked
                // items shows no hint.
                if (state.loaded && all.isEmpty()) item {
                    Text(
                        "Empty — add staples below, or pick \"Add items that are below minimum\" in the ⋮ menu.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Items without a group fall under "Other". toSortedMap orders the groups by plain
                // case-sensitive string order, so "Other" sorts among the named groups rather than
                // last. Each group adds two lazy items keyed "g-" and "c-" plus the name. For
                // example, "Dairy" gives "g-Dairy" and "c-Dairy", and the prefixes keep the header
                // key and the card key unique.
                list.groupBy { it.group ?: "Other" }.toSortedMap().forEach { (group, items) ->
                    item(key = "g-$group") {
                        // The header icon comes from the first item in the group that has a
                        // groupIcon. If none has one, Emo.group receives null.
                        Text(
                            "${Emo.group(group, items.firstNotNullOfOrNull { it.groupIcon })}  $group",
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    item(key = "c-$group") { ItemCard(items, vm) }
                }
                // All ticked lines share one card under a fixed key, whatever groups they came
                // from.
                if (done.isNotEmpty()) {
                    item(key = "done-title") {
                        Text(
                            "In the trolley (${done.size}) \u2014 tap \u2713\u2713 when you're done",
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                    item(key = "done") { ItemCard(done, vm) }
                }
            }
            // AddBar gets the product catalogue for suggestions and passes back the raw text plus
            // the product it matched, if any.
            AddBar(state.products) { q, p -> vm.add(q, p) }
        }
    }

    // DoneSheet sits outside TabScaffold and composes nothing unless state.done is set. The
    // loading flag doubles as its saving indicator.
    DoneSheet(vm, state, done, loading)
}

/** Done shopping dialog: where the shop was and what each ticked line cost. */
@Composable
private fun DoneSheet(vm: ListsViewModel, state: ListsState, done: List<ListItemDto>, saving: Boolean) {
    // The sheet exists only while a draft is present. Without one, this function returns before
    // drawing anything.
    val draft = state.done ?: return
    FormSheet("Done shopping", onDismiss = vm::cancelDone, onSave = vm::doneShopping, saving = saving) {
        // The draft is never changed in place. Each callback copies the current draft with one
        // change and hands it to updateDone. Picking an existing shop also resets newShop to
        // false, so the new-shop name field no longer applies.
        ShopPicker(
            shops = state.shops,
            selectedId = draft.shopId,
            newShop = draft.newShop,
            newShopName = draft.shopName,
            onSelected = { vm.updateDone(draft.copy(shopId = it, newShop = false)) },
            onNewChosen = { vm.updateDone(draft.copy(newShop = true)) },
            onNameChange = { vm.updateDone(draft.copy(shopName = it)) },
            label = "Where did you shop? *",
        )
        Text("What you paid per line (optional)", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        // There is one row per ticked line, the same done list the trolley section shows.
        done.forEach { line ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(line.title ?: "")
                    Text(line.amountLabel.orEmpty(), style = MaterialTheme.typography.bodySmall)
                }
                // Only lines linked to a product get a price field. Lines typed as free text show
                // "not tracked" instead.
                if (line.productId != null) {
                    // Prices are kept as raw strings keyed by line id. Adding the pair replaces
                    // any earlier entry for that line; for example, typing "4" and then "45"
                    // leaves only "45".
                    NumberField(
                        label = "R",
                        value = draft.prices[line.id].orEmpty(),
                        onChange = { p -> vm.updateDone(draft.copy(prices = draft.prices + (line.id to p))) },
                        modifier = Modifier.width(120.dp),
                    )
                } else {
                    Text("not tracked", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * This draws one card for a group of lines, with a divider between rows but none before the first.
 */
@Composable
private fun ItemCard(items: List<ListItemDto>, vm: ListsViewModel) {
    Card(Modifier.fillMaxWidth()) {
        Column {
            items.forEachIndexed { i, line ->
                if (i > 0) HorizontalDivider()
                ItemRow(line, onToggle = { vm.toggle(line) }, onDelete = { vm.delete(line) })
            }
        }
    }
}

/**
 * Tapping anywhere on the row, or on the checkbox, calls the same onToggle. The checkbox ignores
 * the new value it is given, so the view model decides the new done state.
 */
@Composable
private fun ItemRow(line: ListItemDto, onToggle: () -> Unit, onDelete: () -> Unit) {
    val done = line.done == true
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(start = 4.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = done, onCheckedChange = { onToggle() })
        Thumb(line.photoUrl, size = 40.dp, emoji = Emo.group(line.group, line.groupIcon))
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                line.title ?: "",
                textDecoration = if (done) TextDecoration.LineThrough else null,
                style = MaterialTheme.typography.bodyLarge,
            )
            // This joins whichever parts exist with " · ". An amount "2 kg" on an auto-added line
            // gives "2 kg · running low". With neither part the string is empty and the line is
            // skipped.
            val sub = listOfNotNull(
                line.amountLabel,
                if (line.autoAdded == true) "running low" else null,
            ).joinToString(" · ")
            if (sub.isNotBlank()) Text(
                sub,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The history and cheapest-price lines appear only when the item carries them.
            line.historyLine?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            line.cheapestLine?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = Color(0xFF24613D))
            }
        }
        IconButton(onClick = onDelete) { Text("✕") }
    }
}

/**
 * This is a text field with product suggestions. A submit hands the text and an optional matched
 * product to onSubmit, then empties the field.
 */
@Composable
private fun AddBar(products: List<ProductDto>, onSubmit: (String, ProductDto?) -> Unit) {
    // rememberSaveable keeps half-typed text across a configuration change.
    var query by rememberSaveable { mutableStateOf("") }
    // Suggestions are recomputed only when the query or the catalogue changes. They need at least
    // two characters, match anywhere in the name ignoring case, and are capped at five.
    val matches = remember(query, products) {
        if (query.length < 2) emptyList()
        else products.filter { (it.name ?: "").contains(query, ignoreCase = true) }.take(5)
    }
    // A tapped chip forces its product. Otherwise the query is split on commas and each trimmed
    // part must equal a product name ignoring case, so "milk " finds "Milk"; a product with a null
    // name never matches. Each untrimmed part is submitted on its own; blank parts are skipped.
    fun submit(forced: ProductDto? = null) {
        if (forced != null) onSubmit(query, forced)
        else query.split(",").filter { it.isNotBlank() }.forEach { part ->
            val picked = products.firstOrNull { it.name.equals(part.trim(), true) }
            onSubmit(part, picked)
        }
        query = ""
    }
    Surface(tonalElevation = 3.dp) {
        Column(Modifier.fillMaxWidth().padding(12.dp)) {
            if (matches.isNotEmpty()) {
                Row(
                    Modifier.horizontalScroll(rememberScrollState()).padding(bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    matches.forEach { p ->
                        FilterChip(selected = false, onClick = { submit(p) }, label = { Text(p.name ?: "") })
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    singleLine = true,
                    placeholder = { Text("Add items — type one or more, comma separated…") },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { if (query.isNotBlank()) submit() }),
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                FilledIconButton(onClick = { if (query.isNotBlank()) submit() }, content = { Text("＋") })
            }
        }
    }
}
