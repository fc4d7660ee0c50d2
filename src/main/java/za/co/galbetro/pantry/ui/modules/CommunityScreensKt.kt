package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import za.co.galbetro.pantry.data.model.CategoryDto
import za.co.galbetro.pantry.data.model.CommunityRecipeDto
import za.co.galbetro.pantry.ui.MessageEffect
import za.co.galbetro.pantry.ui.SubScaffold

@Composable
internal fun categoryLabel(dto: CategoryDto) {
    // With no emoji the text starts with a space. A missing label shows the key, so a null emoji
    // and label with key "x" gives " x".
    Text("${dto.emoji.orEmpty()} ${dto.label ?: dto.key}")
}

/**
 * Compose lazy lists reject duplicate keys, so ids must be unique within one list.
 */
internal fun communityRecipeKey(it: CommunityRecipeDto) = it.id

@Composable
internal fun LazyItemScope.recipeItem(model: CommunityViewModel) {
    // The same click lambda is kept until model changes.
    val open = remember(model) { recipeOpenAction(model) }
    OutlinedButton(
        onClick = open,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            "Open from Community Discover",
        )
    }
}

@Composable
fun CommunityDetailScreen(
    vm: CommunityViewModel,
    id: String,
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    onSave: (String) -> Unit,
    onOpenMine: (String) -> Unit,
) {
    val raw by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()
    // This runs again only when id changes, not on every recomposition, so returning to the same
    // recipe does not reload it.
    LaunchedEffect(id) { vm.open(id) }
    MessageEffect(message = message, snackbar = snackbar, clear = remember(vm) { vm::clearMessage })
    // A detail still held for another recipe is ignored.
    val detail = raw.detail?.takeIf { it.recipe?.id == id }
    val recipe = detail?.recipe
    val report = remember { mutableStateOf(false) }
    val owner = remember { mutableStateOf(false) }
    if (showOwnerDialog(owner)) {
        OwnerOnlyDialog(
            ownerName = detail?.ownerName,
            action = "save community recipes to your home",
            dismiss = { hideOwnerDialog(owner) },
        )
    }
    SubScaffold(
        title = recipe?.name ?: "Recipe",
        emoji = recipe?.emoji ?: "🌍",
        snackbar = snackbar,
        onBack = onBack,
        body = { communityDetailBody(loading, raw, detail, recipe, onOpenMine, onSave, id, vm, owner, report) },
    )
    // Reporting needs the loaded detail for its reason list.
    if (showReportDialog(report) && detail != null) {
        val reasons = detail.reportReasons.orEmpty()
        // This state lives only while the dialog is shown, so each reopening starts again from the
        // first reason with an empty note. With no reasons the choice falls back to "other".
        val selected = remember { mutableStateOf(reasons.firstOrNull()?.key ?: "other") }
        val note = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { hideReportDialog(report) },
            confirmButton = {
                reportDialogConfirm(vm, report, selected, note)
            },
            dismissButton = { reportDialogDismiss(report) },
            title = { Text("Report creator") },
            text = {
                reportDialogFields(
                    reasons = reasons,
                    selected = selected,
                    note = note,
                )
            },
        )
    }
}
