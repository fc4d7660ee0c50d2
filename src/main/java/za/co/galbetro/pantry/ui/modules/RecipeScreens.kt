/*
 * Compose screens for the recipe area: the recipe list, one recipe, the five-step recipe wizard,
 * import from an online search, the week's meal plan and a single day. Every screen reads the same
 * RecipesViewModel. It collects the state, loading and message flows, starts its loads in a
 * LaunchedEffect, and sends each tap back as a view-model call, so the screens keep no data of
 * their own. Local remembered values hold only menu and dialog flags, such as blocked, which names
 * the action that the owner-only dialog should mention. The detail screen gives way to the wizard
 * while state.wizard is set. The meal plan and day screens share PlanSheets for the entry menu,
 * the plan form and the owner-only dialog. Navigation leaves through lambdas, some of which carry
 * route strings such as "today", "mealplan" and "recipe:<id>".
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import za.co.galbetro.pantry.data.model.MealPlanEntryDto
import za.co.galbetro.pantry.data.model.MealSearchDto
import za.co.galbetro.pantry.ui.AmountStepper
import za.co.galbetro.pantry.ui.ChoiceChips
import za.co.galbetro.pantry.ui.EmptyState
import za.co.galbetro.pantry.ui.MessageEffect
import za.co.galbetro.pantry.ui.NumberField
import za.co.galbetro.pantry.ui.StatusChip
import za.co.galbetro.pantry.ui.SubScaffold
import za.co.galbetro.pantry.ui.TabScaffold
import za.co.galbetro.pantry.ui.TextFieldRow
import za.co.galbetro.pantry.ui.Thumb
import za.co.galbetro.pantry.ui.formatAmount
import za.co.galbetro.pantry.ui.rememberPhotoCapture
import za.co.galbetro.pantry.ui.rememberPhotoPick

// The recipe screens: the library, a recipe, the wizard, import, the meal plan and today. Their
// fixed texts are in ComposableSingletonsRecipeScreens.kt.

/** What a 402 (a module the home's plan does not include) shows instead of the page. */
@Composable
internal fun Locked(message: String) = EmptyState("🔒", "Not on your plan", message)

/** Tells a member that only the owner (or an admin) may do [action]. */
@Composable
internal fun OwnerOnlyDialog(ownerName: String?, action: String, dismiss: () -> Unit) {
    // Tapping outside the dialog and its only button both run dismiss, so a caller clears its flag
    // in one place. A null ownerName reads as "the owner". For example, action "plan meals" gives
    // "Only the owner or an admin of this home can plan meals."
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = { TextButton(onClick = dismiss, content = ownerOnlyOkButtonLabel) },
        title = { Text("🔒 Ask ${ownerName ?: "the owner"}") },
        text = { Text("Only the owner or an admin of this home can $action.") },
    )
}

/** Tells a member under an action that only the owner (or an admin) may do [ownerRule]. */
@Composable
internal fun OwnerOnlyNote(ownerName: String?, ownerRule: String, selfHelp: String) {
    // The rule and the self-help text are joined into one line. With ownerName null, ownerRule
    // "delete recipes" and selfHelp "Ask them." the line reads "🔒 Only the owner or an admin can
    // delete recipes. Ask them."
    Text("🔒 Only ${ownerName ?: "the owner"} or an admin can $ownerRule. $selfHelp",
        style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Five stars, [value] of them filled; tapping one rates when [onRate] is given. */
@Composable
internal fun Stars(value: Int, size: Int = 28, onRate: ((Int) -> Unit)? = null) {
    // Star n, counted from 1 to 5, is filled when n <= value, so value 3 draws ★★★☆☆; a value
    // above 5 fills all five and 0 or less fills none. Without onRate each star gets a bare
    // Modifier, with no click and no description. With onRate each star passes its own number and
    // is described as "1 star", "2 stars" and so on.
    Row {
        (1..5).forEach { n ->
            val tap = if (onRate == null) Modifier
            else Modifier.clickable { onRate(n) }.semantics { contentDescription = "$n star" + if (n > 1) "s" else "" }
            // size is read as sp, so the stars scale with the user's font size.
            Text(if (n <= value) "★" else "☆", fontSize = size.sp, color = MaterialTheme.colorScheme.primary, modifier = tap)
        }
    }
}

/** "Mon 12 May". */
internal val dayFmt: DateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM")

// ---- Library ----

@Composable
fun RecipesScreen(
    vm: RecipesViewModel,
    snackbar: SnackbarHostState,
    onOpen: (String) -> Unit,
    onImport: () -> Unit,
    onMealPlan: () -> Unit,
    onToday: () -> Unit,
    onCommunity: () -> Unit,
    onAdd: () -> Unit,
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED and resumes
    // when it returns.
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // Holds the action phrase for the owner-only dialog, such as "add recipes"; null means no
    // dialog is shown.
    val blocked = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so loadList runs once when the screen enters composition rather than on every
    // recomposition; the refresh icon calls it again on demand.
    LaunchedEffect(Unit) { vm.loadList() }
    MessageEffect(message, snackbar, vm::clearMessage)
    // Dismissing the dialog sets blocked back to null, which removes the dialog on the next
    // recomposition.
    blocked.value?.let { OwnerOnlyDialog(state.ownerName, it) { blocked.value = null } }
    TabScaffold("Recipes", snackbar, emoji = "📖", actions = {
        IconButton(onClick = { vm.loadList() }, content = recipeListRefreshIcon)
    }) {
        // Copied into a local val so Kotlin can smart-cast it to non-null; when it is set,
        // return@TabScaffold skips the whole list.
        val locked = state.locked
        if (locked != null) { Locked(locked); return@TabScaffold }
        // The chosen category only; recipes the stock can cook come first.
        val shown = state.list.filter { state.filter == null || it.category == state.filter }.sortedWith(CanCookComparator<Any>())
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilledTonalButton(onClick = onToday, content = recipeListTodayButtonLabel)
                    FilledTonalButton(onClick = onMealPlan, content = mealPlanButtonLabel)
                    FilledTonalButton(onClick = onCommunity, content = recipeListCommunityButtonLabel)
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The button stays enabled for members. Without canManage a tap sets blocked
                    // instead of opening the form, and the label gains a lock.
                    Button(onClick = { if (state.canManage) onAdd() else blocked.value = "add recipes" }) {
                        Text(if (state.canManage) "➕ New recipe" else "🔒 New recipe")
                    }
                    // Gated the same way as New recipe; a member's tap sets blocked to "import
                    // recipes".
                    OutlinedButton(onClick = { if (state.canManage) onImport() else blocked.value = "import recipes" }) {
                        Text("🔍 Find online")
                    }
                }
            }
            // The chip row appears only once categories exist. "All" is selected while filter is
            // null, and tapping it calls setFilter(null).
            if (state.categories.isNotEmpty()) item {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    FilterChip(selected = state.filter == null, onClick = { vm.setFilter(null) }, label = { Text("All") })
                    state.categories.forEach { c ->
                        FilterChip(selected = state.filter == c.key, onClick = { vm.setFilter(c.key) },
                            label = { categoryLabel(c) })
                    }
                }
            }
            // The placeholder appears only until the first load finishes (loaded is false), so a
            // later refresh does not show it.
            if (loading && !state.loaded) item(content = recipeListLoadingItem)
            // The empty message waits for loaded, so a first load shows the placeholder and not
            // "No recipes". A filter that matches nothing shows the message too.
            if (state.loaded && shown.isEmpty()) item {
                EmptyState("📖", "No recipes here yet", "Add your family's favourites, or find one online.")
            }
            // Rows are addressed by index into shown, so RecipeListItem and both key and
            // content-type helpers must receive the same shown list.
            items(shown.size, key = RecipeKeyAt({ it.id }, shown), contentType = RecipeContentTypeAt(RecipeNoKey, shown)) { i ->
                RecipeListItem(shown, i, onOpen)
            }
        }
    }
}

// ---- One recipe ----

@Composable
fun RecipeDetailScreen(
    vm: RecipesViewModel,
    id: String,
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    onOpenMealPlan: () -> Unit,
    onOpenOriginal: (String) -> Unit,
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // Keyed on id, so opening a different recipe while this screen stays composed calls open again
    // for the new id.
    LaunchedEffect(id) { vm.open(id) }
    // Edit and "Make a copy" open the wizard over the recipe.
    if (state.wizard != null) {
        // The wizard replaces this whole screen, scaffold included. Its back closes the wizard
        // instead of leaving. Its onSaved does nothing here, so after a save the wizard's own
        // effect calls closeWizard and this screen returns.
        RecipeWizardScreen(vm, snackbar, onBack = vm::closeWizard) { _, _ -> }
        // Returning before MessageEffect leaves only the wizard's MessageEffect composed while the
        // wizard shows.
        return
    }
    MessageEffect(message, snackbar, vm::clearMessage)
    val d = state.detail
    val recipe = d?.recipe
    // These flags sit after the early return, so they are forgotten while the wizard is up and
    // start false again when the detail returns.
    val menu = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf(false) }
    val sharing = remember { mutableStateOf(false) }
    SubScaffold(recipe?.name ?: "Recipe", snackbar, onBack, emoji = recipe?.emoji ?: "📖", actions = {
        if (recipe != null && state.canManage) {
            // The edit and more actions appear only once a recipe is loaded and the user may
            // manage it.
            IconButton(onClick = { vm.startEdit() }, content = recipeDetailEditEmoji)
            IconButton(onClick = { menu.value = true }, content = recipeDetailMoreIcon)
            DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                // The menu closes first; copyRecipe receives an empty callback.
                DropdownMenuItem(text = recipeDetailCopyMenuText, onClick = { menu.value = false; vm.copyRecipe(recipe.id) {} })
                DropdownMenuItem(text = recipeDetailDeleteMenuText, onClick = { menu.value = false; deleting.value = true })
            }
        }
    }) {
        val locked = state.locked
        // Locked hides the page only when no detail is loaded, so a recipe already on screen stays
        // visible.
        if (locked != null && d == null) { Locked(locked); return@SubScaffold }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Before the detail arrives the list shows only a loading item while loading, and
            // nothing otherwise.
            if (d == null || recipe == null) {
                if (loading) item(content = recipeDetailLoadingItem)
                return@LazyColumn
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A photo set on the recipe wins over imageUrl; with neither, the thumbnail
                    // shows the emoji, defaulting to 🍲.
                    Thumb(recipe.photoUrl ?: recipe.imageUrl, 72.dp, emoji = recipe.emoji ?: "🍲")
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        recipe.description?.let { Text(it) }
                        recipe.prepMinutes?.let { Text("⏱️ $it min", style = MaterialTheme.typography.bodySmall) }
                    }
                }
            }
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Servings", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    // The stepper works in Double; toInt() drops any fraction before setServings.
                    AmountStepper(state.servings.toDouble(), "") { vm.setServings(it.toInt()) }
                }
            }
            // Ingredients are keyed by id, and LazyColumn rejects duplicate keys, so ids must be
            // unique within one recipe.
            items(d.ingredients.orEmpty(), key = { it.id }) { ing ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        // Only optional == true adds " (optional)"; null counts as not optional.
                        Text(ing.title.orEmpty() + if (ing.optional == true) " (optional)" else "")
                        // trim() removes the trailing space left when unit is null or empty, so
                        // the line holds just the formatted amount.
                        ing.needed?.let { Text("${formatAmount(it)} ${ing.unit.orEmpty()}".trim(), style = MaterialTheme.typography.bodySmall) }
                    }
                    // A null missing counts as 0, so such an ingredient shows "In stock".
                    val missing = ing.missing ?: 0.0
                    when {
                        // Ingredients with no linked product get no chip at all. Linked ones show
                        // a warning when missing is above 0 (for example 1.5 gives "1.5 missing"
                        // through formatAmount), and otherwise "In stock".
                        ing.productId == null -> Unit
                        missing > 0 -> StatusChip("${formatAmount(missing)} missing", "warn")
                        else -> StatusChip("In stock", "ok")
                    }
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both calls pass no recipe or servings; PlanSheets calls addMissing with an
                    // explicit recipe id and servings.
                    OutlinedButton(onClick = { vm.addMissing() }, content = recipeDetailMissingToListButtonLabel)
                    Button(onClick = { vm.cook() }, content = recipeDetailCookedButtonLabel)
                }
            }
            item {
                // startPlan is called with this recipe before onOpenMealPlan navigates away.
                OutlinedButton(onClick = { vm.startPlan(recipe = recipe); onOpenMealPlan() }, content = mealPlanButtonLabel)
            }
            // Each line of instructions becomes one step after trimming, and blank lines are
            // dropped. "Boil\n\n  Serve " therefore gives two steps, numbered 1 and 2 by the next
            // lines.
            val steps = recipe.instructions.orEmpty().lines().map { it.trim() }.filter { it.isNotEmpty() }
            // The Method title is added only when at least one step remains.
            if (steps.isNotEmpty()) item(content = recipeDetailMethodTitle)
            items(steps.size) { i -> Text("${i + 1}. ${steps[i]}") }
            val share = d.sharing
            item {
                val original = share?.originalId
                // The community card needs both fromCommunity true and an originalId. Missing
                // either, the recipe is treated as the home's own and managers see the share
                // controls.
                if (share?.fromCommunity == true && original != null) {
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp)) {
                            Text("From the community" + (share.originalBy?.let { " · by $it" } ?: ""), fontWeight = FontWeight.Bold)
                            TextButton(onClick = { onOpenOriginal(original) }, content = recipeDetailOriginalButtonLabel)
                            Text("Rate the original", style = MaterialTheme.typography.bodySmall)
                            // The rating goes to the original's id, not this copy's. A null
                            // myRating draws zero filled stars.
                            Stars(share.myRating ?: 0) { vm.rateOriginal(original, it) }
                        }
                    }
                } else if (state.canManage) {
                    // Counts as shared when either the sharing info or the recipe's own flag says
                    // so. A null saveCount shows as 0.
                    if (share?.shared == true || recipe.shared == true) {
                        Column {
                            Text("🌍 Shared with everyone · saved by ${share?.saveCount ?: 0} home(s)")
                            TextButton(onClick = { vm.setShared(recipe.id, false) }) { Text("Stop sharing") }
                        }
                    } else {
                        // Sharing needs a confirmation, while "Stop sharing" acts at once.
                        OutlinedButton(onClick = { sharing.value = true }) { Text("🌍 Share") }
                    }
                }
            }
        }
    }
    // Composed after the scaffold so the dialog sits over the page. The recipe != null check is
    // repeated because recipe is only a local from this composition.
    if (deleting.value && recipe != null) {
        // The confirm button clears the flag and then calls deleteRecipe with onBack as its
        // callback.
        AlertDialog(
            onDismissRequest = { deleting.value = false },
            title = { Text("Delete ${recipe.name}?") },
            confirmButton = { TextButton(onClick = { deleting.value = false; vm.deleteRecipe(recipe.id, onBack) }, content = deleteRecipeButtonLabel) },
            dismissButton = { TextButton(onClick = { deleting.value = false }, content = deleteRecipeCancelButtonLabel) },
        )
    }
    // setShared(recipe.id, true) is called only from this dialog's confirm button.
    if (sharing.value && recipe != null) {
        AlertDialog(
            onDismissRequest = { sharing.value = false },
            title = shareRecipeDialogTitle,
            text = { Text("Every home can find ${recipe.name} under Community recipes and save a copy.") },
            confirmButton = { TextButton(onClick = { sharing.value = false; vm.setShared(recipe.id, true) }, content = shareRecipeButtonLabel) },
            dismissButton = { TextButton(onClick = { sharing.value = false }, content = shareRecipeNotNowButtonLabel) },
        )
    }
}

// ---- The wizard: 0 name and kind, 1 ingredients, 2 method, 3 servings and time, 4 check and save ----

@Composable
fun RecipeWizardScreen(
    vm: RecipesViewModel,
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    onSaved: (String, Boolean) -> Unit,
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    MessageEffect(message, snackbar, vm::clearMessage)
    // A null wizard leaves the scaffold with no content.
    val w = state.wizard
    // Taking a photo and picking one both hand the result to setPhoto.
    val takePhoto = rememberPhotoCapture(vm::setPhoto)
    val pickPhoto = rememberPhotoPick(vm::setPhoto)
    // Once saved, hand on the recipe and close the wizard.
    LaunchedEffect(w?.savedId) { w?.savedId?.let { onSaved(it, w.editId != null); vm.closeWizard() } }
    SubScaffold(if (w?.editId != null) "Edit recipe" else "New recipe", snackbar,
        onBack = { if ((w?.step ?: 0) > 0) vm.wizardBack() else { vm.closeWizard(); onBack() } }, emoji = "📝") {
        if (w == null) return@SubScaffold
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // step starts at 0, so step 0 shows "Step 1 of 5".
            Text("Step ${w.step + 1} of 5", style = MaterialTheme.typography.labelMedium)
            // The else branch is the check-and-save page: step 4 and any value outside 0 to 3.
            when (w.step) {
                0 -> {
                    // Every edit sends a full copy of w, as read in this composition, through
                    // updateWizard.
                    TextFieldRow("Name", w.name) { vm.updateWizard(w.copy(name = it)) }
                    TextFieldRow("Short description", w.description) { vm.updateWizard(w.copy(description = it)) }
                    Text("What kind of dish?", fontWeight = FontWeight.Bold)
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        state.categories.forEach { c ->
                            FilterChip(selected = w.category == c.key, onClick = { vm.updateWizard(w.copy(category = c.key)) },
                                label = { categoryLabel(c) })
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Thumb(w.photoPath ?: w.photoUrl, 64.dp, emoji = "📷")
                        OutlinedButton(onClick = takePhoto) { Text("Take photo") }
                        OutlinedButton(onClick = pickPhoto) { Text("Choose") }
                        // Remove shows when either a local path or a URL is set. The preview above
                        // prefers the local photoPath.
                        if (w.photoPath != null || w.photoUrl != null) TextButton(onClick = vm::clearPhoto) { Text("Remove") }
                    }
                }
                1 -> {
                    w.ingredients.forEachIndexed { i, ing ->
                        Card(Modifier.fillMaxWidth().clickable { vm.openIng(i) }) {
                            // The single replace merges the double space left by an empty unit:
                            // amount "2", unit null and name "eggs" give "2 eggs". " · text" marks
                            // an ingredient with no linked product.
                            Text("${ing.amount} ${ing.unit.orEmpty()} ${ing.name}".replace("  ", " ") +
                                (if (ing.optional) " (optional)" else "") + (if (ing.productId == null) " · text" else ""),
                                Modifier.padding(12.dp))
                        }
                    }
                    OutlinedButton(onClick = { vm.openIng() }) { Text("➕ Add ingredient") }
                }
                2 -> {
                    // The step is changed in a mutable copy and a new list goes into the copy of
                    // w; the old list is left unchanged.
                    w.steps.forEachIndexed { i, s ->
                        OutlinedTextField(s, { t -> vm.updateWizard(w.copy(steps = w.steps.toMutableList().also { it[i] = t })) },
                            Modifier.fillMaxWidth(), label = { Text("Step ${i + 1}") })
                    }
                    // Adds an empty step. Blank steps are left out of the count on the last page.
                    OutlinedButton(onClick = { vm.updateWizard(w.copy(steps = w.steps + "")) }) { Text("➕ Add step") }
                }
                3 -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Serves", Modifier.weight(1f))
                        // coerceAtLeast(1) keeps servings at 1 or more, so stepping down to 0
                        // stays at 1.
                        AmountStepper(w.servings.toDouble(), "") { vm.updateWizard(w.copy(servings = it.toInt().coerceAtLeast(1))) }
                    }
                    NumberField("Minutes to make", w.minutes, { vm.updateWizard(w.copy(minutes = it)) }, Modifier.fillMaxWidth())
                    TextFieldRow("Tags, e.g. quick, kids", w.tags) { vm.updateWizard(w.copy(tags = it)) }
                }
                else -> {
                    Text(w.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // Only non-blank steps are counted: steps "Boil", "" and " " give "1 step(s)".
                    Text("${w.ingredients.size} ingredient(s) · ${w.steps.count { it.isNotBlank() }} step(s) · serves ${w.servings}")
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (w.step > 0) OutlinedButton(onClick = vm::wizardBack) { Text("Back") }
                // Next is disabled while loading. On the last step the same wizardNext call is
                // labelled as saving.
                Button(onClick = vm::wizardNext, enabled = !loading) { Text(if (w.step == 4) "💾 Save recipe" else "Next") }
            }
        }
    }
    // The ingredient sheet is composed after the scaffold, and only while both a wizard and a
    // sheet exist.
    val s = state.ingSheet
    if (w != null && s != null) {
        // A null index means a new ingredient, which sets the title. The form's saving flag is
        // always false here.
        FormSheet(if (s.index == null) "Add ingredient" else "Ingredient", vm::closeIng, vm::saveIng, saving = false) {
            OutlinedTextField(s.query, { vm.updateIng(s.copy(query = it)) }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text("Search your items or type") })
            // Both the query and the product names are lowercased, so matching is a
            // case-insensitive substring test on the trimmed query.
            val q = s.query.trim().lowercase()
            // Suggestions show only while no product is picked: at most five matches, then a
            // button that keeps the typed words as plain text.
            if (q.isNotEmpty() && s.productId == null) {
                state.products.filter { it.name.orEmpty().lowercase().contains(q) }.take(5).forEach { p ->
                    Text("${p.name} (${p.unit.orEmpty()})", Modifier.fillMaxWidth().clickable { vm.pickProduct(p) }.padding(vertical = 6.dp))
                }
                TextButton(onClick = vm::useTyped) { Text("Use \"${s.query.trim()}\" as text") }
            }
            // A picked product shows its name. Without one, the user can ask for the text to be
            // added as a new item too.
            if (s.productId != null) Text("✅ ${s.name}", fontWeight = FontWeight.Bold)
            else Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(s.createProduct, { vm.updateIng(s.copy(createProduct = it)) })
                Text("Also add it as a new item")
            }
            // The label gains the unit when one is known, for example "Amount (kg)".
            NumberField("Amount" + (s.unit?.let { " ($it)" } ?: ""), s.amount, { vm.updateIng(s.copy(amount = it)) }, Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(s.optional, { vm.updateIng(s.copy(optional = it)) })
                Text("Optional")
            }
            // Remove appears only when editing an existing ingredient, which is the only case with
            // an index to pass.
            s.index?.let { i -> TextButton(onClick = { vm.removeIng(i) }) { Text("🗑️ Remove") } }
        }
    }
}

// ---- Import ----

/** One search result: photo, name, category and cuisine. */
@Composable
internal fun ColumnScope.RecipeImportCard(meal: MealSearchDto) {
    // Category and area are joined with " · " after nulls are dropped, so a meal with neither
    // shows an empty second line.
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Thumb(meal.thumb, 56.dp, emoji = "🍽️")
        Spacer(Modifier.width(12.dp))
        Column {
            Text(meal.name.orEmpty(), fontWeight = FontWeight.Bold)
            Text(listOfNotNull(meal.category, meal.area).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Opens the import preview of a search result. */
internal class RecipeImportOpenAction(private val vm: RecipesViewModel, private val meal: MealSearchDto) : () -> Unit {
    /**
     * Keeps vm and meal so the instance can stand wherever a () -> Unit is expected; invoking it
     * only passes meal.id to openPreview.
     */
    override fun invoke() {
        vm.openPreview(meal.id)
    }
}

/**
 * The import screen has two modes, chosen by state.preview. With no preview it shows a search box
 * and results. With a preview it shows one row per ingredient, each with a choice of link,
 * followed by the import button.
 */
@Composable
fun RecipeImportScreen(
    vm: RecipesViewModel,
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    onImported: (String) -> Unit,
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    MessageEffect(message, snackbar, vm::clearMessage)
    // Keyed on importedId. The id is cleared in the view model before onImported receives it.
    LaunchedEffect(state.importedId) { state.importedId?.let { vm.clearImported(); onImported(it) } }
    val p = state.preview
    // While a preview is open, back cancels the preview instead of leaving, and the title shows
    // the meal's name.
    SubScaffold(p?.meal?.name ?: "Find a recipe", snackbar, onBack = { if (p != null) vm.cancelPreview() else onBack() }, emoji = "🔍") {
        val locked = state.locked
        if (locked != null) { Locked(locked); return@SubScaffold }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (p == null) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(state.query, vm::setQuery, Modifier.weight(1f), singleLine = true, label = recipeImportSearchFieldLabel)
                        Spacer(Modifier.width(8.dp))
                        Button(onClick = vm::search, content = recipeImportSearchButtonLabel)
                    }
                }
                item(content = recipeImportSourceNote)
                if (loading) item(content = recipeImportLoadingItem)
                // "Nothing found" needs a finished search with no results and no load in progress,
                // so it never shows before the first search.
                if (state.searched && state.results.isEmpty() && !loading) item(content = recipeImportNothingFoundItem)
                // Results are addressed by index; RecipeImportItem receives the list, the index
                // and the view model.
                items(state.results.size) { i -> RecipeImportItem(state.results, i, vm) }
                // Ends the search mode so none of the preview rows below are added.
                return@LazyColumn
            }
            item(content = recipeImportMatchHint)
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Servings", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    AmountStepper(state.importServings.toDouble(), "") { vm.setImportServings(it.toInt()) }
                }
            }
            val products = p.products.orEmpty()
            // Rows, choices and amounts all share the row index as their key.
            items(p.rows.orEmpty().size) { i ->
                val row = p.rows.orEmpty()[i]
                // A choice is "text", "new" or a product id. A row with no entry in choices counts
                // as "text".
                val choice = state.choices[i] ?: "text"
                // Remembered inside the item, so each row keeps its own menu flag.
                val open = remember { mutableStateOf(false) }
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${row.measure.orEmpty()} ${row.name}".trim(), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                            row.how?.let { StatusChip(it, "ok") }
                        }
                        OutlinedButton(onClick = { open.value = true }, Modifier.fillMaxWidth()) {
                            when (choice) {
                                "text" -> keepAsTextLabel()
                                "new" -> Text("➕ New item: ${row.name}")
                                else -> Text("🔗 " + (products.firstOrNull { it.id == choice }?.name ?: choice))
                            }
                        }
                        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
                            products.forEach { pr ->
                                DropdownMenuItem(text = { Text(pr.name.orEmpty()) }, onClick = { open.value = false; vm.choose(i, pr.id) })
                            }
                            DropdownMenuItem(text = { Text("➕ New item: ${row.name}") }, onClick = { open.value = false; vm.choose(i, "new") })
                            DropdownMenuItem(text = keepAsTextLabel, onClick = { open.value = false; vm.choose(i, "text") })
                        }
                        // The amount field appears only for rows linked to a product or set to
                        // create one. Rows kept as text have no amount.
                        if (choice != "text") NumberField("Amount", state.amounts[i].orEmpty(), { vm.setAmount(i, it) }, Modifier.fillMaxWidth())
                    }
                }
            }
            // Disabled while loading, so a second tap cannot start another import until the first
            // finishes.
            item { Button(onClick = vm::doImport, Modifier.fillMaxWidth(), enabled = !loading, content = importRecipeButtonLabel) }
        }
    }
}

// ---- Meal plan ----

/** One planned meal in a day: emoji, meal, title, and ✓ once cooked. */
@Composable
internal fun PlanLine(entry: MealPlanEntryDto, onClick: () -> Unit) {
    // A cooked entry shows ✓ and hides the missing chip. A null missing counts as 0, which shows
    // no chip. The meal's label falls back to its key.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(entry.emoji ?: "🍽️", fontSize = 20.sp)
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(entry.mealLabel ?: entry.meal.orEmpty(), style = MaterialTheme.typography.labelSmall)
            Text(entry.title.orEmpty())
        }
        if (entry.cooked == true) Text("✓", fontWeight = FontWeight.Bold)
        else if ((entry.missing ?: 0) > 0) StatusChip("${entry.missing} missing", "warn")
    }
}

@Composable
fun MealPlanScreen(
    vm: RecipesViewModel,
    snackbar: SnackbarHostState,
    onBack: (() -> Unit)? = null,
    onOpenMealPlan: (String) -> Unit,
    onOpenShopping: () -> Unit,
) {
    // The State object itself is kept because MealPlanDayContent receives it; state is this
    // composition's snapshot of it.
    val liveState = vm.state.collectAsStateWithLifecycle()
    val state = liveState.value
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    val blocked = remember { mutableStateOf<String?>(null) }
    val copying = remember { mutableStateOf(false) }
    // loadOptions runs before loadPlan in the same coroutine, once, when the screen first appears.
    LaunchedEffect(Unit) { vm.loadOptions(); vm.loadPlan() }
    MessageEffect(message, snackbar, vm::clearMessage)
    // onBack may be null; it is passed to SubScaffold unchanged.
    SubScaffold("Meal plan", snackbar, onBack, emoji = "🗓️", actions = {
        TextButton(onClick = { onOpenMealPlan("today") }, content = mealPlanTodayButtonLabel)
    }) {
        val locked = state.locked
        if (locked != null) { Locked(locked); return@SubScaffold }
        val week = state.week
        // The week is seven consecutive dates starting at state.week.
        val days = (0L..6L).map { week.plusDays(it) }
        // Entries are grouped by their date string, and entries with no date fall under "".
        val byDay = state.plan.groupBy { it.date.orEmpty() }
        // Meal keys in the order state.meals lists them, handed to each day's content.
        val order = state.meals.map { it.key }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The arrows call loadPlan with a week start one week earlier or later.
                    IconButton(onClick = { vm.loadPlan(week.minusWeeks(1)) }, content = mealPlanPreviousWeekIcon)
                    // The label runs from the first to the seventh day, both formatted with
                    // dayFmt.
                    Text("${week.format(dayFmt)} – ${week.plusDays(6).format(dayFmt)}", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    IconButton(onClick = { vm.loadPlan(week.plusWeeks(1)) }, content = mealPlanNextWeekIcon)
                }
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilledTonalButton(onClick = vm::shopForWeek, content = mealPlanShopButtonLabel)
                    // A member's tap sets blocked to "plan meals". Managers first get a
                    // confirmation dialog.
                    OutlinedButton(onClick = { if (state.canManage) copying.value = true else blocked.value = "plan meals" }) { Text("📋 Copy last week") }
                }
            }
            item { TextButton(onClick = onOpenShopping) { Text("Open the shopping list ›") } }
            if (loading && !state.planLoaded) item(content = mealPlanLoadingItem)
            // Each day card is told whether its date equals LocalDate.now(), which is read again
            // on each recomposition.
            items(days.size, key = MealPlanItemsKey({ it.toString() }, days), contentType = MealPlanItemsContentType(MealPlanItemsDefaultContentType, days)) { i ->
                Card(Modifier.fillMaxWidth()) { MealPlanDayContent(byDay, days[i], days[i] == LocalDate.now(), liveState, vm, blocked, order) }
            }
        }
    }
    // copyLastWeek is called only from this dialog's confirm button.
    if (copying.value) {
        AlertDialog(
            onDismissRequest = { copying.value = false },
            title = copyLastWeekDialogTitle,
            text = copyLastWeekDialogText,
            confirmButton = { TextButton(onClick = { copying.value = false; vm.copyLastWeek() }, content = copyLastWeekButtonLabel) },
            dismissButton = { TextButton(onClick = { copying.value = false }, content = copyLastWeekCancelButtonLabel) },
        )
    }
    // PlanSheets gets the same blocked state that this screen's buttons set, so they share one
    // owner-only dialog.
    PlanSheets(vm, onOpenMealPlan, blocked)
}

/** The sheets the week and the day share: the planned meal's menu, the plan form, the owner-only note. */
@Composable
private fun PlanSheets(vm: RecipesViewModel, onOpenMealPlan: (String) -> Unit, blocked: MutableState<String?>) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    // The owner-only dialog lives here, so neither screen that uses PlanSheets composes its own.
    blocked.value?.let { OwnerOnlyDialog(state.ownerName, it) { blocked.value = null } }
    state.entryMenu?.let { e ->
        val takeStock = remember(e.id) { mutableStateOf(true) }
        AlertDialog(
            onDismissRequest = { vm.openEntry(null) },
            title = { Text(e.title.orEmpty()) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // LocalDate.parse expects ISO local date text, so a date in another form
                    // throws. The null parts are dropped before joining with " · ".
                    Text(listOfNotNull(e.date?.let { LocalDate.parse(it).format(dayFmt) }, e.mealLabel, e.servings?.let { "$it servings" }).joinToString(" · "))
                    // The recipe link, the add-missing action and the stock checkbox appear only
                    // for entries tied to a recipe.
                    e.recipeId?.let { rid ->
                        TextButton(onClick = { vm.openEntry(null); onOpenMealPlan("recipe:$rid") }, content = planEntryRecipeButtonLabel)
                        // Passes the entry's recipe and planned servings to addMissing.
                        TextButton(onClick = { vm.openEntry(null); vm.addMissing(rid, e.servings) }, content = planEntryMissingButtonLabel)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(takeStock.value, { takeStock.value = it })
                            Text("Take the ingredients from stock")
                        }
                    }
                    // Flips the cooked flag. Stock is taken only when the box is ticked and the
                    // entry has a recipe. The menu stays open after this call.
                    TextButton(onClick = { vm.markCooked(e, e.cooked != true, takeStock.value && e.recipeId != null) }) {
                        if (e.cooked == true) Text("↩️ Not cooked yet") else planEntryCookedButtonLabel(this)
                    }
                    // Moving and removing are owner-only. A member's tap sets blocked to "plan
                    // meals".
                    TextButton(onClick = { if (state.canManage) vm.startMove(e) else blocked.value = "plan meals" }) { Text("✏️ Move or edit") }
                    TextButton(onClick = { if (state.canManage) vm.removeEntry(e) else blocked.value = "plan meals" }, content = planEntryRemoveButtonLabel)
                }
            },
            confirmButton = { TextButton(onClick = { vm.openEntry(null) }, content = planEntryCancelButtonLabel) },
        )
    }
    // The plan form is composed only while a draft exists; otherwise the function returns here.
    val d = state.draft ?: return
    // The form shows saving while loading is true, so it reflects saveDraft's progress.
    FormSheet(if (d.entryId == null) "Plan a meal" else "Move or edit", vm::closeDraft, vm::saveDraft, saving = loading) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The arrows move the draft's date back or forward by one day.
            IconButton(onClick = { vm.updateDraft(d.copy(date = d.date.minusDays(1))) }, content = previousDayIcon)
            Text(d.date.format(dayFmt), Modifier.weight(1f), fontWeight = FontWeight.Bold)
            IconButton(onClick = { vm.updateDraft(d.copy(date = d.date.plusDays(1))) }, content = nextDayIcon)
        }
        // Each chip is labelled with the meal's label, or with its key when the label is null.
        ChoiceChips(state.meals.map { it.key to (it.label ?: it.key) }, d.meal) { vm.updateDraft(d.copy(meal = it)) }
        // There are three modes. An existing entry (entryId set) can be moved or swapped. A fixed
        // recipe only shows its name. A new entry chooses between a recipe and a plain note.
        if (d.entryId != null) {
            // Falls back to the note for entries without a recipe name.
            Text(d.recipeName ?: d.note, fontWeight = FontWeight.Bold)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(d.swap, { vm.updateDraft(d.copy(swap = it)) })
                Text("Swap with a meal already there")
            }
        } else if (d.fixedRecipe) {
            Text(d.recipeName.orEmpty(), fontWeight = FontWeight.Bold)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FilterChip(selected = !d.asText, onClick = { vm.updateDraft(d.copy(asText = false)) }, label = planDraftRecipeChipLabel)
                FilterChip(selected = d.asText, onClick = { vm.updateDraft(d.copy(asText = true)) }, label = planDraftTextChipLabel)
            }
            if (d.asText) {
                OutlinedTextField(d.note, { vm.updateDraft(d.copy(note = it)) }, Modifier.fillMaxWidth(), singleLine = true,
                    placeholder = planDraftNotePlaceholder)
            } else {
                OutlinedTextField(d.query, { vm.updateDraft(d.copy(query = it)) }, Modifier.fillMaxWidth(), singleLine = true,
                    label = planDraftSearchLabel)
                // Case-insensitive substring match on the trimmed query, showing at most six
                // recipes. An empty query matches every recipe, so the first six are shown.
                // Picking one also copies its servings into the draft.
                state.list.filter { it.name.orEmpty().contains(d.query.trim(), ignoreCase = true) }.take(6).forEach { r ->
                    Text((if (r.id == d.recipeId) "✅ " else "") + r.name.orEmpty(),
                        Modifier.fillMaxWidth().clickable { vm.updateDraft(d.copy(recipeId = r.id, recipeName = r.name, servings = r.servings)) }.padding(vertical = 6.dp))
                }
            }
        }
        // The servings stepper appears only for recipe entries. A null servings shows as 4, and
        // the value never drops below 1.
        if (!d.asText && (d.recipeId != null)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Servings", Modifier.weight(1f))
                AmountStepper((d.servings ?: 4).toDouble(), "") { vm.updateDraft(d.copy(servings = it.toInt().coerceAtLeast(1))) }
            }
        }
    }
}

// ---- Today ----

/** A planned meal of the day: photo, meal, title, what is missing, and its menu. */
@Composable
fun TodayCard(vm: RecipesViewModel, entry: MealPlanEntryDto, onOpenRecipe: (String) -> Unit) {
    // Tapping the card opens the recipe when there is one, and otherwise the entry's menu. The ⋮
    // button always opens the menu.
    Card(Modifier.fillMaxWidth().clickable { entry.recipeId?.let(onOpenRecipe) ?: vm.openEntry(entry) }) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Thumb(entry.photoUrl, 56.dp, emoji = entry.emoji ?: "🍲")
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(entry.mealLabel ?: entry.meal.orEmpty(), style = MaterialTheme.typography.labelSmall)
                Text(entry.title.orEmpty(), fontWeight = FontWeight.Bold)
                Text(listOfNotNull(entry.servings?.let { "$it servings" }, entry.prepMinutes?.let { "$it min" }).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall)
            }
            when {
                // Only one chip shows, in this order: cooked, then can cook, then a missing count
                // above 0. Otherwise there is none.
                entry.cooked == true -> StatusChip("✓ Cooked", "ok")
                entry.canCook == true -> StatusChip("Can cook", "ok")
                (entry.missing ?: 0) > 0 -> StatusChip("${entry.missing} missing", "warn")
            }
            IconButton(onClick = { vm.openEntry(entry) }, content = todayCardMoreIcon)
        }
    }
}

@Composable
fun TodayScreen(
    vm: RecipesViewModel,
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    onOpenMealPlan: (String) -> Unit,
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    val blocked = remember { mutableStateOf<String?>(null) }
    // Meal options load first, then the day, once when the screen first appears.
    LaunchedEffect(Unit) { vm.loadOptions(); vm.loadDay() }
    MessageEffect(message, snackbar, vm::clearMessage)
    // The title reads "Today" only when dayDate equals the device's current date; any other day
    // shows its dayFmt text.
    val date = state.dayDate
    val today = LocalDate.now()
    SubScaffold(if (date == today) "Today" else date.format(dayFmt), snackbar, onBack, emoji = "🍲", actions = {
        TextButton(onClick = { onOpenMealPlan("mealplan") }, content = todayWholeWeekButtonLabel)
    }) {
        val locked = state.locked
        if (locked != null) { Locked(locked); return@SubScaffold }
        val day = state.day
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The arrows load the day before or after.
                    IconButton(onClick = { vm.loadDay(date.minusDays(1)) }, content = previousDayIcon)
                    Text(date.format(dayFmt), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    // The "back to today" button appears only when another day is shown.
                    if (date != today) TextButton(onClick = { vm.loadDay(today) }, content = backToTodayButtonLabel)
                    IconButton(onClick = { vm.loadDay(date.plusDays(1)) }, content = nextDayIcon)
                }
            }
            // The placeholder appears only until the day has first loaded.
            if (loading && !state.dayLoaded) item(content = todayLoadingItem)
            // "Nothing planned" needs a finished load, so it never shows during the first load.
            if (state.dayLoaded && day.isEmpty()) item { EmptyState("🍽️", "Nothing planned", "Plan a meal for this day.") }
            // The recipe callback wraps an id into the route "recipe:<id>" before passing it to
            // onOpenMealPlan.
            items(day.size, contentType = TodayItemContentTypeAt(TodayItemsNoKey, day),
                itemContent = TodayItemContent(day, vm) { id -> onOpenMealPlan("recipe:$id") }.content)
            item {
                // Managers start a plan for the shown date. A member's tap sets blocked to "plan
                // meals" and the label gains a lock.
                OutlinedButton(onClick = { if (state.canManage) vm.startPlan(date) else blocked.value = "plan meals" }) {
                    Text(if (state.canManage) "➕ Plan a meal" else "🔒 Plan a meal")
                }
            }
        }
    }
    // PlanSheets supplies the entry menu and plan form that TodayCard and the Plan a meal button
    // open, and shows this screen's owner-only dialog.
    PlanSheets(vm, onOpenMealPlan, blocked)
}
