package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import za.co.galbetro.pantry.data.model.CommunityRecipeDto
import za.co.galbetro.pantry.data.model.RecipeCategoryDto
import za.co.galbetro.pantry.ui.MessageEffect
import za.co.galbetro.pantry.ui.SubScaffold

// ─────────────────── COMMUNITY RECIPES ───────────────────

@Composable
fun CommunityScreen(
    vm: CommunityViewModel,
    snackbar: SnackbarHostState,
    onBack: (() -> Unit)?,
    onOpen: (String) -> Unit,
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()

    // Keyed on Unit, so this runs only when the screen enters composition. The loaded check stops
    // a return to the screen from refetching what is already held. The refresh button and search
    // submit still call load directly.
    LaunchedEffect(Unit) {
        if (!vm.state.value.loaded) {
            vm.load()
        }
    }
    MessageEffect(message, snackbar, vm::clearMessage)

    SubScaffold(
        title = "Community recipes",
        snackbarHost = snackbar,
        onBack = onBack,
        action = {
            IconButton(onClick = { vm.load() }) {
                communityIcon()
            }
        },
        gradient = "🌍",
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The spinner item is added before the lock check, so it still shows when the module
            // is locked.
            if (loading) {
                item { LoadingBlock() }
            }

            // A locked module shows only the lock notice.
            state.locked?.let { locked ->
                item { Locked(locked) }
                // Ends the LazyColumn builder early, so the header, search, chips and list are
                // never added for a locked module.
                return@LazyColumn
            }

            item {
                Card(
                    shape = RoundedCornerShape(28.dp),
                    colors =
                        CardDefaults.cardColors(
                            containerColor = Primary,
                            contentColor = PrimaryForeground,
                        ),
                ) {
                    Column(Modifier.padding(22.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Public, null)
                            communityIcon()
                            Text("Community", fontWeight = FontWeight.SemiBold)
                        }
                        Text(
                            "Community Recipes",
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            "Share your favourite recipes and discover what others are cooking.",
                            color = PrimaryForeground.copy(alpha = 0.7f),
                        )
                    }
                }
            }

            item {
                OutlinedTextField(
                    value = state.search,
                    onValueChange = vm::setSearch,
                    placeholder = { Text("Search community recipes...") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { vm.load() }),
                    leadingIcon = { communityIcon() },
                    trailingIcon = {
                        if (state.search.isNotEmpty()) {
                            // The clear button reloads with an empty search instead of only
                            // editing the field through setSearch.
                            IconButton(onClick = { vm.load(search = "") }) {
                                communityIcon()
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    shape = RoundedCornerShape(14.dp),
                )
            }

            // The chip row is left out entirely when there are no categories, so "All" never
            // appears on its own.
            if (state.categories.isNotEmpty()) {
                item {
                    LazyRow(
                        contentPadding = PaddingValues(vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // "All" has no key of its own. It counts as selected whenever no category
                        // id is set.
                        item {
                            comUnityFilterChip(
                                "All",
                                state.category == null,
                                { vm.setCategory(null) },
                            )
                        }
                        // Lazy keys must be unique within the row, so a duplicate category id
                        // throws during composition.
                        items(state.categories, key = { "${it.id}" }) { category ->
                            comUnityFilterChip(
                                "${category.emoji} ${category.name}",
                                state.category == category.id,
                                { vm.setCategory(category.id) },
                            )
                        }
                    }
                }
            }

            // Waits for loaded so the empty default list before the first response does not show
            // the "no recipes" card.
            if (state.loaded && state.list.isEmpty()) {
                item {
                    Card(
                        shape = RoundedCornerShape(24.dp),
                        colors = CardDefaults.cardColors(containerColor = Card),
                        border = BorderStroke(1.dp, Border),
                    ) {
                        Column(
                            Modifier.padding(32.dp).fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Icon(
                                Icons.Default.Public,
                                null,
                                modifier = Modifier.size(36.dp),
                                tint = Primary,
                            )
                            Text(
                                text = "No community recipes yet. Be the first!",
                                color = MutedForeground,
                            )
                        }
                    }
                }
            }

            // Keying by recipe id keeps item state and scroll position across reloads. A duplicate
            // id in the list throws during composition.
            items(state.list, key = { it.id }) { recipe ->
                ElevatedCard(
                    onClick = { onOpen(recipe.id) },
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.elevatedCardColors(containerColor = Card),
                ) {
                    Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                        FoodThumb(recipe.emoji, recipe.gradient, 68.dp)
                        // The weight makes the text take only the width left over, so long titles
                        // ellipsize rather than push the trailing icon off the row.
                        Column(Modifier.weight(1f).padding(start = 12.dp)) {
                            Text(
                                recipe.title,
                                fontWeight = FontWeight.Bold,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                "by ${recipe.author}",
                                style = MaterialTheme.typography.bodySmall,
                                color = MutedForeground,
                            )
                            Row(
                                modifier = Modifier.padding(top = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // A zero or negative rating shows no star line at all.
                                if (recipe.rating > 0) {
                                    Text("⭐ ${recipe.rating}", style = MaterialTheme.typography.bodySmall)
                                }
                                Text(
                                    "${recipe.favouritesCount} ♥",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MutedForeground,
                                )
                                // Shows the sum of both times, for example prepTime 15 and
                                // cookTime 30 give "45m total".
                                Text(
                                    "${recipe.prepTime + recipe.cookTime}m total",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MutedForeground,
                                )
                            }
                        }
                        communityIcon()
                    }
                }
            }

            // The defaults are page 1 of 1, so the button stays hidden until state holds a
            // lastPage above the current page. For example, page 2 of 5 shows it, and page 5 of 5
            // does not.
            if (state.page < state.lastPage) {
                item {
                    OutlinedButton(
                        onClick = vm::loadMore,
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                    ) {
                        Text("Load more")
                    }
                }
            }
        }
    }
}

@Composable
private fun comUnityFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
    )
}

/**
 * UI state for the community list. A null category means "All". A non-null locked message replaces
 * all other content. loaded stays false until the first load, which keeps the empty-state card and
 * the on-entry fetch apart.
 */
data class CommunityState(
    val list: List<CommunityRecipeDto> = emptyList(),
    val categories: List<RecipeCategoryDto> = emptyList(),
    val search: String = "",
    val category: String? = null,
    val page: Int = 1,
    val lastPage: Int = 1,
    val loaded: Boolean = false,
    val locked: String? = null,
)
