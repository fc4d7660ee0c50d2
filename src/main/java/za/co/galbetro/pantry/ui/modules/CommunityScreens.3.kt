package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.CommunityDetailResponse
import za.co.galbetro.pantry.data.model.CommunityRecipeDto

// Helpers that read and write the community detail screen's flags, and the
// community detail content with its LazyColumn items.

private fun getFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun getOtherFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setOtherFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun onDismissReset(state: MutableState<Boolean>) {
    setOtherFlag(state, false)
}

@Composable
private fun CommunityDetailContent(
    loadingFlag: State<Boolean>,
    communityState: State<CommunityState>,
    response: CommunityDetailResponse?,
    dto: CommunityRecipeDto?,
    onFirst: (String) -> Unit,
    onSecond: (String) -> Unit,
    label: String,
    model: CommunityViewModel,
    expanded: MutableState<Boolean>,
    mineExpanded: MutableState<Boolean>
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The loading item does not stop the list, so content can render beneath it once data is
        // present.
        if (isFlagSet(loadingFlag)) {
            item { LoadingBox(Modifier.fillParentMaxSize()) }
        }
        val locked = communityValue(communityState).locked
        if (locked != null) {
            item { Locked(locked) }
            // A locked community shows only the lock item; returning from the builder skips every
            // later item.
            return@LazyColumn
        }
        // Nothing beyond the loading and lock items renders unless both the response and the dto
        // are non-null.
        val detail = response ?: return@LazyColumn
        val d = dto ?: return@LazyColumn

        item { HeroPhoto(d.photoUrl) }
        item { recipeHeaderItem(d) }
        item { recipeActionsItem(detail, onFirst, onSecond, label, expanded) }

        // A null canManage counts as false, so the copy id needs an explicit true.
        if (detail.copyId != null && detail.canManage == true) {
            item { copyIdItem(detail, model) }
        }

        item { catLabel("Recipe") }
        item { recipeDetailsItem(detail) }

        // Null or blank instructions drop the section header as well.
        val instructions = d.instructions?.takeIf(String::isNotBlank)
        if (instructions != null) {
            item { catLabel("Instructions") }
            // One item per non-empty, trimmed line of the instructions
            val lines = instructions.lines().map { it.trim() }.filter { it.isNotEmpty() }
            items(lines.size) { idx -> instructionItem(lines, idx) }
        }

        // A null mine counts as not mine, so the reset item still shows.
        if (detail.mine != true) {
            item { resetItem(mineExpanded) }
        }
    }
}
