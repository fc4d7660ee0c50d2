package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.CommunityMatchRowDto
import za.co.galbetro.pantry.data.model.ProductOptionDto

private fun closeMenu(menuOpen: MutableState<Boolean>) {
    menuOpen.value = false
}

private fun openMenu(menuOpen: MutableState<Boolean>) {
    menuOpen.value = true
}

/**
 * The raw text is passed on unparsed, and nothing here validates it.
 */
private fun onAmountChanged(vm: CommunityViewModel, idx: Int, v: String) {
    vm.setAmount(idx, v)
}

@Composable
private fun RowScope.OutlinedButtonLabel(text: String) {
    // A single line with an ellipsis stops a long label from wrapping and making the button
    // taller.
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
    // Each entry records the choice and then closes the menu, so any pick dismisses it.
    DropdownMenuItem(
        text = { Text("Keep as text") },
        onClick = {
            vm.choose(idx, "text")
            closeMenu(menuOpen)
        },
    )
    // The second argument to choose carries either a fixed marker ("text" or "new") or a product
    // id, so one call handles all three kinds of pick.
    DropdownMenuItem(
        text = { Text("\u2795 Create item \"" + row.name + "\"") },
        onClick = {
            vm.choose(idx, "new")
            closeMenu(menuOpen)
        },
    )
    // With an empty options list, only the two fixed entries appear.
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
    // Save is disabled while busy is true. Reading busy during composition means the button
    // becomes enabled again when busy turns false.
    Button(
        onClick = vm::save,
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
 * Reading .value from a composable subscribes the caller, so the caller recomposes whenever the
 * state changes.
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
    CommunityDetailScreen(vm, activityId, snackbarHost, onBack, onOpen, onDone)
}
