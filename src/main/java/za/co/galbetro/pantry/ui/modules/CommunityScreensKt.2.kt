package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import za.co.galbetro.pantry.ui.MessageEffect
import za.co.galbetro.pantry.ui.SubScaffold

@Composable
fun CommunitySaveScreen(
    vm: CommunityViewModel,
    id: String,
    snackbar: SnackbarHostState,
    onBack: () -> Unit,
    onSaved: (String) -> Unit
) {
    val state by vm.state.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    val message by vm.message.collectAsStateWithLifecycle()

    // openSave runs on first composition and again only when id changes, not on every
    // recomposition.
    LaunchedEffect(id) { vm.openSave(id) }
    MessageEffect(message, snackbar, onDismiss = vm::clearMessage)
    // Keyed on savedId, so this runs once per new id. The id is cleared before onSaved so that
    // coming back to this screen does not navigate again.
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
            if (loading) item { LoadingLine() }
            // A locked state ends the list here: no preview, rows or save button are added, though
            // the loading line above still shows.
            state.locked?.let { locked ->
                item { Locked(locked) }
                return@LazyColumn
            }
            // Until a preview for this id arrives, the list holds at most the loading line.
            preview ?: return@LazyColumn
            item { PreviewCard(preview) }
            item { HorizontalDivider() }
            item { SaveCollectionPicker(state, vm) }
            val products = preview.products.orEmpty()
            val rows = preview.rows.orEmpty()
            // Rows are keyed by their index in the list.
            items(rows.size, key = { it }) { index ->
                val row = rows[index]
                SaveRow(
                    row = row,
                    selected = state.selectedProductBySource[row.sourceRecipeId],
                    selectedMinusOne = state.selectedProductBySource[row.sourceRecipeId],
                    products = products,
                    onSelect = { productId ->
                        productId?.let { vm.selectMinusOneProduct(row.sourceRecipeId, it) }
                    }
                )
                // Rows whose status is not "ready" (any letter case) get a chip that passes null
                // to clear the chosen product for that source.
                if (!row.status.equals("ready", ignoreCase = true)) {
                    AssistChip(
                        onClick = { vm.selectMinusOneProduct(row.sourceRecipeId, null) },
                        label = { Text("Use normal recipe") }
                    )
                }
            }
            item {
                // Stays disabled while loading is true.
                Button(
                    enabled = !loading,
                    onClick = vm::savePreview,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Save collection to account") }
            }
        }
    }
}
