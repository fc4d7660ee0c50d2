package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import za.co.galbetro.pantry.ui.scan.ScanMode
import za.co.galbetro.pantry.ui.scan.ScanViewModel
import za.co.galbetro.pantry.ui.theme.Ink

// Drawer sheet: home name, one item per destination and a log-out entry.
@Composable
private fun ColumnScope.DrawerContent(
    dest: MutableState<Dest>,
    backstack: MutableState<List<String>>,
    pending: State<List<QueuedOp>>,
    ui: UiState,
    scan: ScanViewModel,
    showLogoutConfirm: MutableState<Boolean>,
    drawer: MutableState<Boolean>,
) {
    // The sheet scrolls so every destination stays reachable on short screens. Navigation-bar
    // padding keeps the log-out entry clear of the system bar.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).navigationBarsPadding().padding(horizontal = 12.dp).padding(bottom = 12.dp)) {
        // Falls back to "HiveMate" when either the home state or its inner home is null.
        Text(ui.home?.home?.name ?: "HiveMate", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(start = 16.dp, bottom = 8.dp))
        // Destinations appear in Dest declaration order. Choosing Scan resets the scan mode to
        // Purchase before navigating, so it always opens in Purchase mode. With three queued ops,
        // the Sync label gets " (3)" appended; an empty queue adds nothing.
        Dest.entries.forEach { d ->
            NavigationDrawerItem(
                selected = dest.value == d,
                onClick = { drawer.value = false; if (d == Dest.Scan) scan.setMode(ScanMode.Purchase); go(dest, backstack, d) },
                icon = { Text(d.emoji, fontSize = 20.sp) },
                label = { val s = if (d == Dest.Sync && pending.value.isNotEmpty()) " (${pending.value.size})" else ""; Text(d.label + s) },
                colors = NavigationDrawerItemDefaults.colors(
                    selectedContainerColor = MaterialTheme.colorScheme.primary,
                    selectedIconColor = Ink, selectedTextColor = Ink,
                ),
                modifier = Modifier.height(48.dp),
            )
        }
        // Log out is never marked selected. It only opens the confirmation and does not sign out
        // directly.
        HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp))
        // Log out
        NavigationDrawerItem(
            selected = false,
            onClick = { drawer.value = false; showLogoutConfirm.value = true },
            icon = { Text("↪") },
            label = { Text("Log out") },
            modifier = Modifier.height(48.dp),
        )
    }
}

private fun dismissLogoutConfirm(showLogoutConfirm: MutableState<Boolean>) { showLogoutConfirm.value = false }

@Composable
private fun OfflineWarningText(pending: State<List<QueuedOp>>) {
    // The warning counts queued ops, so two pending ops read "2 offline change(s)…". With an empty
    // queue, only the reassurance is shown.
    Text(if (pending.value.isNotEmpty()) "${pending.value.size} offline change(s) have not synced yet and will be lost." else "You can sign in again at any time.")
}

@Composable
private fun LogoutButton(model: AppViewModel, showLogoutConfirm: MutableState<Boolean>) {
    // Hides the confirmation before calling logout.
    TextButton(onClick = { showLogoutConfirm.value = false; model.logout() }) { Text("Log out") }
}

@Composable
private fun SignInPromptButton(showSignIn: MutableState<Boolean>) {
    TextButton(onClick = { dismissSignInPrompt(showSignIn) }) { Text("Sign in") }
}
