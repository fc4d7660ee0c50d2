package za.co.galbetro.pantry.ui

import android.Manifest
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import za.co.galbetro.pantry.PantryApp
import za.co.galbetro.pantry.R
import za.co.galbetro.pantry.ui.lists.ListsViewModel
import za.co.galbetro.pantry.ui.modules.CommunityViewModel
import za.co.galbetro.pantry.ui.modules.MetersViewModel
import za.co.galbetro.pantry.ui.modules.RecipesViewModel
import za.co.galbetro.pantry.ui.modules.VehiclesViewModel
import za.co.galbetro.pantry.ui.scan.ScanMode
import za.co.galbetro.pantry.ui.scan.ScanViewModel
import za.co.galbetro.pantry.ui.stock.StockViewModel
import za.co.galbetro.pantry.ui.theme.Ink

// Initial state of the current destination.
internal fun newDestState(): MutableState<Dest> = mutableStateOf(Dest.Home)
private fun currentDest(state: MutableState<Dest>): Dest = state.value
private fun showScanSheet(state: MutableState<Boolean>): Boolean = state.value
private fun setSyncDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun showSyncDialog(state: MutableState<Boolean>): Boolean = state.value
// Initial state of the back stack: empty.
internal fun newBackStackState(): MutableState<List<String>> = mutableStateOf(emptyList())
private fun backStack(state: MutableState<List<String>>): List<String> = state.value
/**
 * Builds a new list instead of mutating the old one, so the state holds a different value and
 * readers see the change.
 */
private fun push(state: MutableState<List<String>>, s: String) { setBackStack(state, backStack(state) + s) }
/**
 * On an empty stack dropLast(1) returns an empty list, so popping at the root is a no-op.
 */
private fun pop(state: MutableState<List<String>>) { setBackStack(state, backStack(state).dropLast(1)) }
/**
 * Replaces the whole back stack with ss rather than pushing onto it. With no ss the stack ends up
 * empty, which puts the new destination at its root.
 */
private fun go(state: MutableState<Dest>, state1: MutableState<List<String>>, dest: Dest, vararg ss: String) { setDest(state, dest); setBackStack(state1, ss.toList()) }

private fun remindersOn(state: MutableState<Boolean>): Boolean = state.value

private fun currentPath(state: MutableState<List<String>>) = backStack(state)

/**
 * A true result changes nothing here, since setReminders already stored the on state before
 * launching the request.
 */
fun onRemindersToggled(model: AppViewModel, state: MutableState<Boolean>, enabled: Boolean) {
    // Turns reminders back off when the notification permission is denied.
    if (!enabled) { setRemindersOn(state, false); model.setReminders(false) }
}

private fun setReminders(
    model: AppViewModel,
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    state: MutableState<Boolean>,
    enabled: Boolean,
) {
    setRemindersOn(state, enabled)
    model.setReminders(enabled)
    // The notification permission is requested at run time only from API 33. Reminders are stored
    // as on before the user answers, and onRemindersToggled turns them back off if the request is
    // denied.
    if (enabled && Build.VERSION.SDK_INT >= 33) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }
}

internal fun popBackStackAction(backStack_state: MutableState<List<String>>) {
    pop(backStack_state)
}

internal fun goHomeAction(currentDest_state: MutableState<Dest>) {
    setDest(currentDest_state, Dest.Home)
}

@Composable
internal fun mainScaffoldLayout(
    scanVm: ScanViewModel,
    currentDest_state: MutableState<Dest>,
    backStack_state: MutableState<List<String>>,
    vehicles: VehiclesViewModel,
    snackbar: SnackbarHostState,
    meters: MetersViewModel,
    recipes: RecipesViewModel,
    community: CommunityViewModel,
    uiState: UiState,
    stock: StockViewModel,
    vm: AppViewModel,
    selectedList: ListsViewModel,
    app: PantryApp,
    permission: ManagedActivityResultLauncher<String, Boolean>,
    remindersOn_state: MutableState<Boolean>,
    showSyncDialog_state: MutableState<Boolean>,
    reminderLabel: State<Boolean>,
    pageState: MutableState<List<String>>,
) {
    Scaffold(
        floatingActionButton = {
            if ((currentDest(currentDest_state) == Dest.Home || currentDest(currentDest_state) == Dest.Groceries)
                && backStack(backStack_state).isEmpty()
            ) {
                ExtendedFloatingActionButton(
                    onClick = { scanVm.setMode(ScanMode.Purchase); go(currentDest_state, backStack_state, Dest.Scan) },
                    icon = { Icon(Icons.Default.QrCodeScanner, stringResource(R.string.cd_scan)) },
                    text = { Text(stringResource(R.string.nav_scan)) },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = Ink,
                    modifier = Modifier.windowInsetsPadding(
                        WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.End),
                    ),
                )
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { pad -> mainScaffoldBody(backStack_state, vehicles, snackbar, meters, recipes, community, uiState, stock, scanVm, currentDest_state, vm, selectedList, app, permission, remindersOn_state, showSyncDialog_state, reminderLabel, pageState, pad) }
}

internal fun showSheetAction(showScanSheet_state: MutableState<Boolean>) {
    setSheetShown(showScanSheet_state, true)
}

internal fun hideSheetAndSync(
    showScanSheet_state: MutableState<Boolean>,
    currentDest_state: MutableState<Dest>,
    backStack_state: MutableState<List<String>>,
) {
    // The sheet is closed before navigating, so it is not still shown over Sync.
    setSheetShown(showScanSheet_state, false)
    go(currentDest_state, backStack_state, Dest.Sync)
}

private fun setRemindersOn(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setSheetShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
