package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.R

// ---- Search + sort + category chips ----------------------------------------

@Composable
private fun LazyItemScope.SearchField(model: CommunityViewModel, state: State<CommunityState>) {
    val s = state.value
    // Each keystroke goes to setQuery; only the keyboard's search action calls load().
    OutlinedTextField(
        value = s.query,
        onValueChange = model::setQuery,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.community_search_placeholder)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { model.load() })
    )
}

@Composable
private fun LazyItemScope.SortChips(model: CommunityViewModel, state: State<CommunityState>) {
    val s = state.value
    // Lets chips wider than the screen scroll sideways.
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The first value of each pair is compared with s.sort to mark the selected chip and is
        // what setSort receives; the second is display text only. No chip shows as selected when
        // s.sort matches none of these keys.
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
    val s = state.value
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One chip per entry of s.categories, selected by key equality; an empty list leaves the
        // row blank.
        s.categories.forEach { c ->
            FilterChip(
                selected = s.category == c.key,
                onClick = { model.setCategory(c.key) },
                label = { Text(c.name) }
            )
        }
    }
}
