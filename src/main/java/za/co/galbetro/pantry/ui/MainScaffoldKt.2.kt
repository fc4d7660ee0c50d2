package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import za.co.galbetro.pantry.data.model.MyInvitationDto
import za.co.galbetro.pantry.ui.scan.ScanMode
import za.co.galbetro.pantry.ui.stock.StockMessages
import za.co.galbetro.pantry.ui.stock.StockViewModel

// Dashboard screen: a lazy list of invitations, counts, services, meters and today's meals.
@Composable
private fun DashboardScreen(
    state: UiState,
    stockViewModel: StockViewModel,
    snackbarHostState: SnackbarHostState,
    onScan: (ScanMode) -> Unit,
    onOpenStock: () -> Unit,
    onOpenShopping: () -> Unit,
    onOpenServices: (String) -> Unit,
    onOpenMeters: (String) -> Unit,
    onOpenMeals: () -> Unit,
    onAcceptInvite: (MyInvitationDto) -> Unit,
    onDeclineInvite: (MyInvitationDto) -> Unit,
) {
    val stockState by stockViewModel.state.collectAsStateWithLifecycle()
    // Keyed on Unit, so the dashboard loads once when this screen enters composition, not on every
    // recomposition; later reloads come only from the refresh action.
    LaunchedEffect(Unit) { stockViewModel.refreshDashboard() }
    StockMessages(stockViewModel, snackbarHostState)

    val dashboard = stockState.dashboard
    // Null until the dashboard has loaded, so every counts item must handle missing counts.
    val c = dashboard?.counts
    // Falls back to a fixed title when there is no home or it has no name.
    val homeName = state.home?.home?.name ?: "HiveMate"

    TabScaffold(
        title = homeName,
        snackbarHostState = snackbarHostState,
        actions = {
            IconButton(onClick = { stockViewModel.refreshDashboard() }) {
                Icon(Icons.Default.Refresh, contentDescription = "Refresh")
            }
        },
        emoji = "🏠",
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 96.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { invitesHeader(state, this) }
            // Keying rows by invitation keeps each row's state attached to its own invitation when
            // accepting or declining removes one from the list.
            items(state.myInvites, key = { invitationKey(it) }) { invitation ->
                invitationRow(invitation, onAcceptInvite, onDeclineInvite, this)
            }
            item { countsRow(c, onOpenStock, this) }
            item { countsActions(c, onOpenStock, onOpenShopping, this) }
            item { scanPrompt(onScan, this) }
            item { countsHeader(c, this) }

            // Services and meters only appear when the dashboard has any.
            val services = dashboard?.services ?: emptyList()
            if (services.isNotEmpty()) {
                item { servicesSection(services, onOpenServices, this) }
            }
            val meters = dashboard?.meters ?: emptyList()
            if (meters.isNotEmpty()) {
                item { metersSection(meters, onOpenMeters, this) }
            }
            // Unlike services and meters, this section appears whenever todayMeals is non-null,
            // even if it is empty.
            dashboard?.todayMeals?.let { todayMeals ->
                item { mealsSection(todayMeals, onOpenMeals, this) }
            }
        }
    }
}
