/*
 * Builds the three community recipe screens: a searchable, paged list of shared recipes, the
 * detail view of one recipe, and a save screen that matches the recipe's ingredients to the home's
 * own products. All three collect the same CommunityViewModel flows for state, loading and message
 * with lifecycle awareness, and send user actions back as view-model calls. The list loads on
 * entry only when it has not loaded yet. The detail and save screens open their recipe again
 * whenever the id changes. UI flags that live only on screen, such as the report dialog, the
 * owner-only dialog and each row's menu, are remembered MutableStates handed down to children,
 * which flip them through small helper functions. A locked state cuts each LazyColumn short so
 * that only the lock notice shows.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlin.collections.listOfNotNull
import za.co.galbetro.pantry.data.model.CategoryDto
import za.co.galbetro.pantry.data.model.CommunityDetailResponse
import za.co.galbetro.pantry.data.model.CommunityMatchRowDto
import za.co.galbetro.pantry.data.model.CommunityPreviewResponse
import za.co.galbetro.pantry.data.model.CommunityRecipeDto
import za.co.galbetro.pantry.data.model.KeyLabelDto
import za.co.galbetro.pantry.data.model.ProductOptionDto
import za.co.galbetro.pantry.ui.AmountStepper
import za.co.galbetro.pantry.ui.EmojiBadge
import za.co.galbetro.pantry.ui.EmptyState
import za.co.galbetro.pantry.ui.MessageEffect
import za.co.galbetro.pantry.ui.NumberField
import za.co.galbetro.pantry.ui.SectionTitle
import za.co.galbetro.pantry.ui.StatusChip
import za.co.galbetro.pantry.ui.SubScaffold
import za.co.galbetro.pantry.ui.Thumb

// ─────────────────── COMMUNITY RECIPES ───────────────────

@Composable
fun CommunityScreen(
    vm: CommunityViewModel,
    snackbar: SnackbarHostState,
    onBack: (() -> Unit)?,
    onOpen: (String) -> Unit,
) {
    // Both the State holder and its delegated value are kept. The holder is handed to the search
    // and chip items, which read .value inside their own scope.
    val stateS = vm.state.collectAsStateWithLifecycle()
    val state by stateS
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()

    // Runs once each time the screen enters composition. The loaded check means coming back to an
    // already filled list does not fetch again; only the refresh action forces a reload.
    LaunchedEffect(Unit) {
        if (!vm.state.value.loaded) {
            vm.load()
        }
    }
    MessageEffect(message, snackbar, vm::clearMessage)

    // The refresh action calls load() with no loaded check, unlike the entry effect above.
    SubScaffold(
        title = "Community recipes",
        snackbar = snackbar,
        onBack = onBack,
        actions = {
            IconButton(onClick = { vm.load() }, content = CommunityScreensSingletons.listRefreshIcon)
        },
        emoji = "🌍",
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The progress bar comes before the lock check, so a locked screen that is still
            // loading shows both the bar and the notice.
            if (loading) {
                item(content = CommunityScreensSingletons.listLoadingItem)
            }

            // A locked module shows only the lock notice.
            state.locked?.let { locked ->
                item { Locked(locked) }
                // Leaving the LazyListScope builder here means none of the later items are added:
                // no header, search, chips, results or "Show more".
                return@LazyColumn
            }

            item {
                Card(
                    shape = RoundedCornerShape(28.dp),
                    colors =
                        CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.primary,
                            contentColor = MaterialTheme.colorScheme.onPrimary,
                        ),
                ) {
                    Column(Modifier.padding(22.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Public, null)
                            Text("Community", fontWeight = FontWeight.SemiBold)
                        }
                        Text(
                            "Community Recipes",
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            "Share your favourite recipes and discover what others are cooking.",
                            color = MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.7f),
                        )
                    }
                }
            }

            // These items receive the State holder rather than a snapshot, so they see the current
            // query and sort each time they recompose.
            item { SearchField(vm, stateS) }
            item { SortChips(vm, stateS) }

            // The chip row is left out entirely when there are no categories.
            if (state.categories.isNotEmpty()) {
                item { CategoryChips(vm, stateS) }
            }

            // The loaded flag keeps the "No recipes found" state from showing before the first
            // load finishes, when the list is still empty by default.
            if (state.loaded && state.list.isEmpty()) {
                item(content = CommunityScreensSingletons.listEmptyState)
            }

            // Items are added by index. Each key comes from communityRecipeKey, which returns the
            // recipe id, so ids must be unique within state.list because LazyColumn rejects
            // duplicate keys.
            items(
                state.list.size,
                key = CommunityItemsKey({ communityRecipeKey(it as CommunityRecipeDto) }, state.list),
                contentType = CommunityItemsContentType(CommunityItemsNullType(), state.list),
            ) { i -> CommunityItemContent(state.list, onOpen).invoke(this, i) }

            // Paging is driven by two numbers. With page 1 and lastPage 3 the button shows; once
            // page reaches 3 it disappears. With the defaults of 1 and 1 it never shows.
            if (state.page < state.lastPage) {
                item {
                    OutlinedButton(
                        onClick = CommunityLoadMore(vm),
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        content = CommunityScreensSingletons.listShowMoreButton,
                    )
                }
            }
        }
    }
}

/**
 * Plain value holder for list-screen state. Page and lastPage both default to 1, meaning a single
 * page with nothing more to fetch; locked is null when the module is open.
 */
data class CommunityListLegacyState(
    val list: List<CommunityRecipeDto> = emptyList(),
    val categories: List<CategoryDto> = emptyList(),
    val search: String = "",
    val category: String? = null,
    val page: Int = 1,
    val lastPage: Int = 1,
    val loaded: Boolean = false,
    val locked: String? = null,
)

// ---- Search + sort + category chips ----------------------------------------

@Composable
private fun LazyItemScope.SearchField(model: CommunityViewModel, state: State<CommunityState>) {
    /**
     * The query is read from state.value within this item, so each keystroke recomposes only the
     * field.
     */
    val s = state.value
    /**
     * Typed text only goes through CommunitySetQuery. The keyboard's search action is what calls
     * load().
     */
    OutlinedTextField(
        value = s.query,
        onValueChange = CommunitySetQuery(model),
        modifier = Modifier.fillMaxWidth(),
        label = CommunityScreensSingletons.searchFieldLabel,
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { model.load() })
    )
}

@Composable
private fun LazyItemScope.SortChips(model: CommunityViewModel, state: State<CommunityState>) {
    // Read once per recomposition; each chip's selection below compares against this snapshot.
    val s = state.value
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each pair is a sort key passed to setSort and the label shown for it. A chip is selected
        // only when s.sort equals its key exactly, so a sort value outside these three leaves no
        // chip selected.
        listOf(
            "popular" to "\u2b50 Most saved",
            "rating" to "\ud83c\udfc6 Best rated",
            "newest" to "\ud83c\udd95 Newest"
        ).forEach { (key, label) ->
            FilterChip(
                selected = s.sort == key,
                onClick = { model.setSort(key) },
                label = { Text(label) }
            )
        }
    }
}

@Composable
private fun LazyItemScope.CategoryChips(model: CommunityViewModel, state: State<CommunityState>) {
    // The row is built from s.categories as it stands; the caller leaves this item out when that
    // list is empty.
    val s = state.value
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A chip is selected when s.category equals its key. A null category therefore selects
        // none of them.
        s.categories.forEach { c ->
            FilterChip(
                selected = s.category == c.key,
                onClick = { model.setCategory(c.key) },
                label = { categoryLabel(c) }
            )
        }
    }
}

// Helpers that read and write the community detail screen's flags, and the
// community detail content with its LazyColumn items.

private fun getFlag(state: MutableState<Boolean>): Boolean {
    // Reads the report-dialog flag; paired with setFlag below.
    return state.value
}

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Reads the owner-only and dropdown-menu flags; kept apart from getFlag only by use.
 */
private fun getOtherFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setOtherFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Closes a dialog by writing false. Used for both the owner-only dialog and the report dialog's
 * Cancel button.
 */
private fun onDismissReset(state: MutableState<Boolean>) {
    setOtherFlag(state, false)
}

@Composable
private fun CommunityDetailContent(
    loadingFlag: State<Boolean>,
    communityState: State<CommunityState>,
    response: CommunityDetailResponse?,
    dto: CommunityRecipeDto?,
    onOpenMine: (String) -> Unit,
    onSave: (String) -> Unit,
    recipeId: String,
    model: CommunityViewModel,
    showOwnerOnly: MutableState<Boolean>,
    showReport: MutableState<Boolean>
) {
    // Items are added in a fixed order: loading bar, then the lock notice, then nothing further
    // until both the detail response and its recipe are present.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        if (readDetailFlag(loadingFlag)) {
            item(content = CommunityScreensSingletons.detailLoadingItem)
        }
        // The lock is read from the shared screen state rather than from the detail response, so
        // it applies even when no detail has loaded.
        val locked = readDetailState(communityState).locked
        if (locked != null) {
            item { Locked(locked) }
            return@LazyColumn
        }
        // Both values must be non-null. The caller passes dto as detail.recipe, so a response
        // without a recipe shows at most the loading bar.
        val detail = response ?: return@LazyColumn
        val d = dto ?: return@LazyColumn

        item { HeroPhoto(d.photoUrl) }
        item { CommunityDetailItem(d) }
        // The action item is always added once a detail is shown; which control it holds is
        // decided in communityActions.
        item { communityActions(detail, onOpenMine, onSave, recipeId, showOwnerOnly) }

        // Rating needs both an existing copy and canManage set to true. For example, copyId "c1"
        // with canManage null shows no rating card.
        if (detail.copyId != null && detail.canManage == true) {
            item { communityRating(detail, model) }
        }

        item { SectionTitle("Recipe") }
        item { CommunityDetailCard(detail) }

        // A null or blank instructions text drops the whole Instructions section, title included.
        val instructions = d.instructions?.takeIf(String::isNotBlank)
        if (instructions != null) {
            item { SectionTitle("Instructions") }
            // One item per non-empty, trimmed line of the instructions
            val lines = instructions.lines().map { it.trim() }.filter { it.isNotEmpty() }
            // Each step is a trimmed, non-empty line. For example, "Mix\n\n  Bake " gives ["Mix",
            // "Bake"], shown as steps 1 and 2.
            items(lines.size) { idx -> CommunityStepRow(lines, idx) }
        }

        // A null mine counts as not mine, so the report button still shows.
        if (detail.mine != true) {
            item { CommunityReportRecipeButton(showReport) }
        }
    }
}

/** The recipe's photo across the top; nothing without one. */
@Composable
private fun HeroPhoto(url: String?) {
    // A null or blank URL adds no content to this item.
    if (!url.isNullOrBlank()) Thumb(url, 220.dp)
}

// Detail item of a shared community recipe.
// It lays out the sharer line, the rating row, the description and the scrollable tag chips.
@Composable
private fun LazyItemScope.CommunityDetailItem(dto: CommunityRecipeDto) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A missing save count is shown as 0.
        Text(
            "Shared by ${dto.sharedBy} · saved by ${dto.saveCount ?: 0} home(s)",
            style = MaterialTheme.typography.bodySmall,
        )
        dto.ratingAvg?.let { avg ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Math.round rounds halves up, so an average of 3.5 shows four stars and 3.49
                // shows three. The exact average is still printed beside them.
                Stars(Math.round(avg).toInt(), 18)
                Text("  $avg (${dto.ratingCount})")
            }
        }
        dto.description?.takeIf { it.isNotBlank() }?.let { Text(it) }
        // Fixed chips come first, then the tags. For example, a category label "Dinner", no prep
        // time, 4 servings and tags ["quick"] give "<emoji> Dinner", "🍽️ 4 servings", "#quick".
        // The servings chip is always present.
        val tags = listOfNotNull(
            dto.categoryLabel?.let { "${dto.emoji} $it" },
            dto.prepMinutes?.let { "⏱️ $it min" },
            "🍽️ ${dto.servings} servings",
        ) + (dto.tags ?: emptyList()).map { "#$it" }
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) { tags.forEach { StatusChip(it, "neutral") } }
    }
}

// Parts of the community detail screen: the action buttons and the rating card.

@Composable
private fun communityActions(
    response: CommunityDetailResponse,
    onOpenCopy: (String) -> Unit,
    onSave: (String) -> Unit,
    recipeId: String,
    showOwnerOnly: MutableState<Boolean>,
) {
    // Branch order sets the priority. Mine wins over an existing copy, a copy wins over canManage,
    // and only when all three fail does the owner-only button appear. So a recipe with copyId set
    // shows "Open my copy" even when canManage is false.
    when {
        response.mine == true ->
            StatusChip("This is your recipe", "ok")
        response.copyId != null ->
            FilledTonalButton({ onOpenCopy(response.copyId) }, Modifier.fillMaxWidth().height(52.dp)) {
                Icon(Icons.Default.Add, null)
                Spacer(Modifier.width(8.dp))
                // The shared label lambda has a RowScope receiver, so it is called with this
                // button row's scope.
                CommunityScreensSingletons.detailOpenCopyButton(this)
            }
        // The id passed to onSave is the requested recipeId from the screen, not a field of the
        // response.
        response.canManage == true ->
            Button({ onSave(recipeId) }, Modifier.fillMaxWidth().height(52.dp)) {
                Icon(Icons.Default.Edit, null)
                Spacer(Modifier.width(8.dp))
                CommunityScreensSingletons.detailSaveButton(this)
            }
        else ->
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // This only sets showOwnerOnly to true and never clears it, so resetting it is
                // left to whoever reads showOwnerOnly.
                OutlinedButton(
                    { showOwnerOnly.value = true },
                    Modifier.fillMaxWidth().height(52.dp),
                ) {
                    Icon(Icons.Default.Flag, null)
                    Spacer(Modifier.width(8.dp))
                    CommunityScreensSingletons.detailOwnerOnlySaveButton(this)
                }
                // The note sits under the owner-only button and takes the owner's name straight
                // from the response.
                OwnerOnlyNote(
                    ownerName = response.ownerName,
                    ownerRule = "save community recipes to your home",
                    selfHelp = "Ask them to save this one for you.",
                )
            }
    }
}

@Composable
private fun communityRating(
    response: CommunityDetailResponse,
    model: CommunityViewModel,
) {
    // The stars start at myRating, or 0 when unrated, and each tap is sent to rate() with the
    // value chosen.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Text("How did it turn out?", fontWeight = FontWeight.Bold)
            Stars(response.myRating ?: 0) { model.rate(it) }
        }
    }
}

@Composable
fun CommunityDetailCard(response: CommunityDetailResponse) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column {
            // A null ingredient list gives an empty card. Dividers go only between rows, never
            // above the first.
            val ingredients = response.ingredients.orEmpty()
            ingredients.forEachIndexed { i, ing ->
                if (i > 0) HorizontalDivider()
                // A measure "2 cups" with name "flour" shows "2 cups  flour" (two spaces); with a
                // blank measure it shows just "flour".
                Row(Modifier.padding(12.dp)) {
                    // A blank measure is left out so only the name is shown.
                    Text(
                        listOfNotNull(ing.measure?.takeIf { it.isNotBlank() }, ing.name).joinToString("  "),
                        modifier = Modifier.weight(1f),
                    )
                    // The optional label shows only for an explicit true; null counts as required.
                    if (ing.optional == true) {
                        Text(
                            text = "optional",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

// Numbered row: badge with the 1-based position, then the entry's text.
@Composable
fun LazyItemScope.CommunityStepRow(
    items: List<String>,
    index: Int,
) {
    Row {
        // The index is zero-based, so the first entry shows badge "1".
        EmojiBadge((index + 1).toString(), 30.dp)
        Spacer(Modifier.width(10.dp))
        Text(
            items[index],
            modifier =
                Modifier
                    .weight(1f)
                    .padding(top = 4.dp),
        )
    }
}

@Composable
internal fun CommunityReportRecipeButton(
  showReport: MutableState<Boolean>
) {
  // Only raises the flag. The dialog itself is drawn by CommunityDetailScreen once the flag is
  // true and a detail is loaded.
  TextButton(
    onClick = {
      setFlag(showReport, true)
    },
    content = CommunityScreensSingletons.detailReportButton,
  )
}

private fun selectedKeyOf(selectedKey: MutableState<String>): String {
  return selectedKey.value
}

private fun textOf(text: MutableState<String>): String {
  return text.value
}

@Composable
internal fun CommunityReportDialog(
  items: List<KeyLabelDto>,
  selectedKey: MutableState<String>,
  text: MutableState<String>,
) {
  Column(
    horizontalAlignment = Alignment.Start,
    verticalArrangement = Arrangement.Top,
  ) {
    // Tapping anywhere on a row or on its radio button writes the same key, so both select the
    // reason.
    items.forEach {
      Row(
        modifier =
          Modifier
            .fillMaxWidth()
            .clickable {
              setDetailValue(selectedKey, it.key)
            },
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Selection is a plain string match against selectedKey; if the starting key is in no
        // entry, no radio button shows selected.
        RadioButton(
          selected = selectedKey.value == it.key,
          onClick = {
            setDetailValue(selectedKey, it.key)
          },
        )

        // Falls back to the key when no label is provided
        Text(text = it.label ?: it.key)
      }
    }

    // The note is held in the caller's remembered state and is only read when Submit is pressed.
    OutlinedTextField(
      value = text.value,
      onValueChange = {
        setDetailNote(text, it)
      },
      label = {
        Text(text = "Notes (optional)")
      },
      modifier = Modifier.fillMaxWidth(),
    )
  }
}

@Composable
internal fun CommunityReportButton(
  viewModel: CommunityViewModel,
  showReport: MutableState<Boolean>,
  selectedKey: MutableState<String>,
  text: MutableState<String>,
) {
  // The flag is cleared before report() is called, and the reason and note are read at click time.
  // Clearing the flag takes the dialog out of composition, which drops its remembered reason and
  // note.
  TextButton(
    onClick = {
      setFlag(showReport, false)
      viewModel.report(
        reason = selectedKeyOf(selectedKey),
        note = textOf(text),
      )
    },
    content = {
      Text("Submit")
    },
  )
}

@Composable
internal fun DismissDialogButton(showReport: MutableState<Boolean>) {
  // Closes the dialog without calling report(); the typed note is discarded together with the
  // dialog.
  TextButton(
    onClick = {
      onDismissReset(showReport)
    },
    content = {
      Text("Cancel")
    },
  )
}

// Title of the previewed recipe on the community save screen.
private fun LazyListScope.RecipeTitle(
    response: CommunityPreviewResponse,
) {
    // A preview without a recipe shows an empty title rather than skipping the item.
    item {
        Text(
            text = response.recipe?.name.orEmpty(),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
    }
}

// Servings label with a stepper that writes the whole number of servings back to the model.
private fun LazyListScope.ServingsRow(
    model: CommunityViewModel,
    state: State<CommunityState>,
) {
    // State is read inside the item, so stepping recomposes only this row.
    item {
        val s = state.value
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("Servings", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // The stepper works in Double and toInt truncates, so a value of 2.5 would store 2
            // servings.
            AmountStepper(s.servings.toDouble(), "") { model.setServings(it.toInt()) }
        }
    }
}

// One card per matched ingredient row, keyed by its position.
private fun LazyListScope.ChoiceItem(
    model: CommunityViewModel,
    state: State<CommunityState>,
    matches: List<CommunityMatchRowDto>,
    options: List<ProductOptionDto>,
) {
    // Keys are positional ("r0", "r1", …), and choices and amounts are also looked up by index.
    // Rows are therefore expected to keep their order for as long as the preview is shown.
    items(matches.size, key = { "r$it" }) { idx ->
        val m = matches[idx]
        // Rows without a stored choice fall back to free text.
        val choice = state.value.choices[idx] ?: "text"
        // Remembered inside the item, so each row has its own menu flag, which lives as long as
        // that keyed item does.
        val menuOpen = remember { mutableStateOf(false) }
        Card(modifier = Modifier.fillMaxWidth()) {
            CommunitySaveCardContent(choice, m, options, idx, model, menuOpen, state)
        }
    }
}

@Composable
fun ColumnScope.CommunitySaveCardContent(
    s: String,
    dto: CommunityMatchRowDto,
    list: List<ProductOptionDto>,
    i: Int,
    model: CommunityViewModel,
    menuOpen: MutableState<Boolean>,
    screenState: State<CommunityState>
) {
    // The header line joins the hint and the optional marker with " · ". For example, hint
    // "chopped" plus optional true gives "chopped · optional"; with neither, the text is empty.
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Text(dto.name, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            Text(
                listOfNotNull(
                    dto.hint?.takeIf { it.isNotBlank() },
                    "optional".takeIf { dto.optional == true },
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Label for the selected option: keep as text, new item, or the matching product from the list.
        val selected = when (s) {
            "text" -> "\u270d\ufe0f Keep as text (not tracked)"
            "new" -> "\u2795 New item \"${dto.name}\""
            else -> list.firstOrNull { it.id == s }?.let { "\uD83E\uDDFA ${it.name} (${it.unit ?: "units"})" } ?: "Item"
        }
        // The label text is chosen just above from s. "text" and "new" are fixed choices; any
        // other value is looked up as a product id, and an id missing from the list falls back to
        // "Item".
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedButton(
                onClick = { openMenu(menuOpen) },
                modifier = Modifier.weight(1f),
                ) { OutlinedButtonLabel(selected) }
            // The amount field is hidden for a text-only choice. The amount is read by row index,
            // with "" when none is stored.
            if (s != "text") {
                val amount = readSaveState(screenState).amounts[i] ?: ""
                NumberField("Amount", amount, { onAmountChanged(model, i, it) }, Modifier.width(110.dp))
            }
        }
        // "suggested - check" shows only while the current choice still equals the suggested
        // productId, so picking another product removes the warning. "remembered" shows whatever
        // the choice.
        if (dto.how == "remembered") StatusChip("remembered", "ok")
        else if (dto.how == "suggested" && s == dto.productId) StatusChip("suggested - check", "warn")
        // The dropdown is opened by the option button above.
        DropdownMenu(
            expanded = getOtherFlag(menuOpen),
            onDismissRequest = { closeMenu(menuOpen) },
        ) {
            // The menu is anchored in this card's column and uses the row's own menu flag, so only
            // one row's menu opens per tap.
            SaveMenu(model, i, list, menuOpen, dto)
        }
    }
}

@Composable
internal fun categoryLabel(dto: CategoryDto) {
    // Falls back to the key when there is no label. A null emoji leaves the text starting with a
    // single space.
    Text("${dto.emoji.orEmpty()} ${dto.label ?: dto.key}")
}

/**
 * The list item key; it must be unique across the loaded list.
 */
internal fun communityRecipeKey(it: CommunityRecipeDto) = it.id

@Composable
fun CommunityDetailScreen(
    vm: CommunityViewModel,
    id: String,
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    onSave: (String) -> Unit,
    onOpenMine: (String) -> Unit,
) {
    // Kept as State holders so CommunityDetailContent reads them in its own scope.
    val raw = vm.state.collectAsStateWithLifecycle()
    val loading = vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // Keyed on id, so open() runs again whenever the screen is shown for a different recipe.
    LaunchedEffect(id) { vm.open(id) }
    MessageEffect(message = message, snackbar = snackbar, clear = remember(vm) { vm::clearMessage })
    // A detail still held for another recipe is ignored.
    val detail = raw.value.detail?.takeIf { it.recipe?.id == id }
    val recipe = detail?.recipe
    val report = remember { mutableStateOf(false) }
    val owner = remember { mutableStateOf(false) }
    // The owner flag is set by the owner-only button in communityActions and cleared only by this
    // dialog's dismiss.
    if (getOtherFlag(owner)) {
        OwnerOnlyDialog(
            ownerName = detail?.ownerName,
            action = "save community recipes to your home",
            dismiss = { onDismissReset(owner) },
        )
    }
    SubScaffold(
        title = recipe?.name ?: "Recipe",
        emoji = recipe?.emoji ?: "🌍",
        snackbar = snackbar,
        onBack = onBack,
    ) { CommunityDetailContent(loading, raw, detail, recipe, onOpenMine, onSave, id, vm, owner, report) }
    // The dialog also needs a loaded detail, because the report reasons come from it.
    if (getFlag(report) && detail != null) {
        val reasons = detail.reportReasons.orEmpty()
        // Defaults to the first reason's key, or "other" when there are none. Because it is
        // remembered inside this block, each opening starts again from that default.
        val selected = remember { mutableStateOf(reasons.firstOrNull()?.key ?: "other") }
        val note = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { setFlag(report, false) },
            // As FormSheet: a text field in a platform-width dialog never settles under Robolectric.
            modifier = Modifier.padding(horizontal = 24.dp),
            properties = formSheetWindow,
            confirmButton = {
                CommunityReportButton(vm, report, selected, note)
            },
            dismissButton = { DismissDialogButton(report) },
            title = { Text("Report creator") },
            text = {
                CommunityReportDialog(
                    items = reasons,
                    selectedKey = selected,
                    text = note,
                )
            },
        )
    }
}

@Composable
fun CommunitySaveScreen(
    vm: CommunityViewModel,
    id: String,
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    onSaved: (String) -> Unit
) {
    // State holders are kept alongside the delegated values so the items can receive them.
    val stateS = vm.state.collectAsStateWithLifecycle()
    val state by stateS
    val loadingS = vm.loading.collectAsStateWithLifecycle()
    val loading by loadingS
    val message by vm.message.collectAsStateWithLifecycle()

    // Runs again for each new id, reloading the preview and its ingredient matches.
    LaunchedEffect(id) { vm.openSave(id) }
    MessageEffect(message, snackbar, clear = vm::clearMessage)
    // savedId is captured before clearSaved(), so onSaved still gets the id. Clearing it first
    // stops the effect from navigating again when the screen is composed later with the same saved
    // id still set.
    LaunchedEffect(state.savedId) {
        state.savedId?.let {
            vm.clearSaved()
            onSaved(it)
        }
    }

    // Only show a preview that belongs to the requested recipe
    val preview = state.preview?.takeIf { it.recipe?.id == id }
    SubScaffold("Save recipe", snackbar, onBack, emoji = "⬇️") {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Same order as the other screens: loading bar, lock notice, then nothing until a
            // preview for this id exists.
            if (loading) item(content = CommunityScreensSingletons.saveLoadingItem)
            state.locked?.let { locked ->
                item { Locked(locked) }
                return@LazyColumn
            }
            preview ?: return@LazyColumn
            RecipeTitle(preview)
            item(content = CommunityScreensSingletons.saveMatchHintText)
            item { HorizontalDivider() }
            ServingsRow(vm, stateS)
            // Missing products or rows become empty lists, leaving only the title, hint, servings
            // and Save button.
            val products = preview.products.orEmpty()
            val rows = preview.rows.orEmpty()
            ChoiceItem(vm, stateS, rows, products)
            // Gets the loading State so the button can be disabled while work is in progress.
            item { SaveButton(vm, loadingS) }
        }
    }
}

private fun closeMenu(menuOpen: MutableState<Boolean>) {
    menuOpen.value = false
}

private fun openMenu(menuOpen: MutableState<Boolean>) {
    menuOpen.value = true
}

/**
 * Passes the raw text on unchanged; any parsing is up to setAmount.
 */
private fun onAmountChanged(vm: CommunityViewModel, idx: Int, v: String) {
    vm.setAmount(idx, v)
}

@Composable
private fun RowScope.OutlinedButtonLabel(text: String) {
    // Long product names are cut to one line so the button keeps its height.
    Text(text, overflow = TextOverflow.Ellipsis, maxLines = 1)
}

// Menu entries for one matched row: keep it as text, create a new item, or pick an existing product.
@Composable
private fun ColumnScope.SaveMenu(
    vm: CommunityViewModel,
    idx: Int,
    options: List<ProductOptionDto>,
    menuOpen: MutableState<Boolean>,
    row: CommunityMatchRowDto,
) {
    // Each entry records the choice and then closes the menu. The values written are "text", "new"
    // or a product id, which are the three kinds CommunitySaveCardContent recognises when building
    // its label.
    DropdownMenuItem(
        text = { Text("Keep as text") },
        onClick = {
            vm.choose(idx, "text")
            closeMenu(menuOpen)
        },
    )
    DropdownMenuItem(
        text = { Text("\u2795 Create item \"" + row.name + "\"") },
        onClick = {
            vm.choose(idx, "new")
            closeMenu(menuOpen)
        },
    )
    for (option in options) {
        DropdownMenuItem(
            text = { Text(option.name + " (" + (option.unit ?: "units") + ")") },
            onClick = {
                vm.choose(idx, option.id)
                closeMenu(menuOpen)
            },
        )
    }
}

@Composable
private fun LazyItemScope.SaveButton(vm: CommunityViewModel, busy: State<Boolean>) {
    // Disabled while loading, so a second tap cannot start another save during a request.
    Button(
        onClick = CommunitySaveAction(vm),
        modifier = Modifier.fillMaxWidth().height(52.dp),
        enabled = !readSaveFlag(busy),
    ) {
        Text("Save")
    }
}

private fun setDetailValue(value: MutableState<String>, it: String) {
    value.value = it
}

private fun setDetailNote(note: MutableState<String>, it: String) {
    note.value = it
}

/**
 * Plain reads of a State's current value; reading inside a composable makes that caller recompose
 * when the value changes.
 */
private fun readScreenState(state: State<CommunityState>): CommunityState {
    return state.value
}

private fun readScreenFlag(flag: State<Boolean>): Boolean {
    return flag.value
}

private fun readScreenText(text: State<String>): String {
    return text.value
}

@Composable
private fun recomposeCommunityScreen(
    vm: CommunityViewModel,
    snackbarHost: SnackbarHostState,
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
) {
    // Passes its arguments straight through unchanged.
    CommunityScreen(vm, snackbarHost, onBack, onOpen)
}

private fun readSaveState(state: State<CommunityState>): CommunityState {
    return state.value
}

private fun readSaveFlag(flag: State<Boolean>): Boolean {
    return flag.value
}

private fun readSaveText(text: State<String>): String {
    return text.value
}

@Composable
private fun recomposeCommunitySave(
    vm: CommunityViewModel,
    activityId: String,
    snackbarHost: SnackbarHostState,
    onBack: () -> Unit,
    onDone: (String) -> Unit,
) {
    // Forwards its arguments in the same order, with activityId as the recipe id.
    CommunitySaveScreen(vm, activityId, snackbarHost, onBack, onDone)
}

private fun readDetailState(state: State<CommunityState>): CommunityState {
    return state.value
}

private fun readDetailFlag(flag: State<Boolean>): Boolean {
    return flag.value
}

private fun readDetailText(text: State<String>): String {
    return text.value
}

@Composable
private fun recomposeCommunityDetail(
    vm: CommunityViewModel,
    activityId: String,
    snackbarHost: SnackbarHostState,
    onBack: () -> Unit,
    onOpen: (String) -> Unit,
    onDone: (String) -> Unit,
) {
    // Forwards its arguments positionally into CommunityDetailScreen's parameter list.
    CommunityDetailScreen(vm, activityId, snackbarHost, onBack, onOpen, onDone)
}

// Shared, state-free composable lambdas used by the community recipe screens.
object CommunityScreensSingletons {

  /**
   * Each val is created once with the object, so the same lambda instance is passed on every
   * recomposition.
   */
  internal val listRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
  }

  internal val listLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
  }

  /**
   * Body text for the list screen, in the variant colour and small style.
   */
  internal val listIntroText: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Recipes other HiveMate homes shared. Save one and it becomes your own copy to change as you like.",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall
    )
  }

  internal val searchFieldLabel: @Composable () -> Unit = {
    Text("\ud83d\udd0d Search, e.g. bobotie or quick")
  }

  /**
   * Shown by the list only after a finished load returns no recipes.
   */
  internal val listEmptyState: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
      "\ud83d\udd0d",
      "No recipes found",
      "Try another word or category - or share one of yours from its recipe page (\ud83c\udf0d Share with everyone)."
    )
  }

  internal val listShowMoreButton: @Composable RowScope.() -> Unit = {
    Text("Show more")
  }

  internal val detailLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
  }

  internal val detailOpenCopyButton: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udcd6 Open my copy")
  }

  internal val detailSaveButton: @Composable RowScope.() -> Unit = {
    Text("\u2b07\ufe0f Save to my recipes")
  }

  internal val detailOwnerOnlySaveButton: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udd12 Save to my recipes")
  }

  internal val detailIngredientsTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Ingredients")
  }

  internal val detailMethodTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Method")
  }

  internal val detailReportButton: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udea9 Report this recipe", color = MaterialTheme.colorScheme.error)
  }

  internal val reportSendButton: @Composable RowScope.() -> Unit = {
    Text("Send")
  }

  internal val reportCancelButton: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val reportDialogTitle: @Composable () -> Unit = {
    Text("\ud83d\udea9 What's wrong?")
  }

  internal val reportNotesLabel: @Composable () -> Unit = {
    Text("More details (optional)")
  }

  internal val saveLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
  }

  /**
   * Explains the choices offered by each save row's menu.
   */
  internal val saveMatchHintText: @Composable LazyItemScope.() -> Unit = {
    Text(
      "We matched each ingredient to your grocery items. Check them, pick another item, create a new one or keep it as text.",
      style = MaterialTheme.typography.bodySmall
    )
  }

  internal val saveKeepAsTextLabel: @Composable () -> Unit = {
    Text("\u270d\ufe0f Keep as text (not tracked)")
  }

  internal val saveButtonText: @Composable RowScope.() -> Unit = {
    Text("\u2b07\ufe0f Save to my recipes")
  }
}
