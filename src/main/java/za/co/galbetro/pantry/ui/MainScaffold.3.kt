package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DashboardScreen(
    state: UiState,
    modifier: Modifier,
    onExpiringClick: () -> Unit,
    onRunningLowClick: () -> Unit,
    onShoppingListClick: () -> Unit,
    onAcceptInvitation: (String) -> Unit,
    onDeclineInvitation: (String) -> Unit,
    onRefresh: () -> Unit,
) {
    // The spinner follows state.isLoading, so it also shows for loads that were not started by a
    // pull.
    PullToRefreshBox(
        isRefreshing = state.isLoading,
        onRefresh = onRefresh,
        modifier = modifier.fillMaxSize(),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Greeting header with the user's first name.
            item {
                Column {
                    // substringBefore returns the whole string when there is no space, so a
                    // single-word name is shown as is. A null userName leaves the greeting as "Hi"
                    // with no name.
                    val firstName = state.userName?.substringBefore(' ') ?: ""
                    Text(
                        "Hi $firstName 👋",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Here's what's happening at home.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            if (state.pendingInvitations.isNotEmpty()) {
                // Each key gets the "invite-" prefix so it stays apart from any other keys in this
                // list. Two invitations with the same id would give duplicate keys, which
                // LazyColumn rejects.
                items(state.pendingInvitations, key = { "invite-${it.id}" }) { inv ->
                    InvitationCard(
                        invitation = inv,
                        onAccept = { onAcceptInvitation(inv.id) },
                        onDecline = { onDeclineInvitation(inv.id) },
                    )
                }
            }

            // This hint shows whenever isLoading is true, on the first load as well as on a
            // refresh.
            if (state.isLoading) {
                item {
                    Text(
                        "Waking up the kitchen… hang tight, the server sleeps when idle.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The error shows above the tiles, and the tiles still render with whatever counts the
            // state holds.
            if (state.loadError != null) {
                item {
                    Text(
                        state.loadError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Expired and expiring tiles share one click handler.
            item {
                // Giving both tiles weight 1f splits the row width equally, less the 10dp gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // While state.counts is null, every tile gets a null count. This keeps "not
                    // loaded yet" apart from a real zero.
                    CountTile(
                        modifier = Modifier.weight(1f),
                        emoji = "🗑️",
                        label = "Expired",
                        count = state.counts?.expired,
                        color = Color(0xFFFBE3DF),
                        onClick = onExpiringClick,
                    )
                    CountTile(
                        modifier = Modifier.weight(1f),
                        emoji = "⏳",
                        label = "Expiring",
                        count = state.counts?.soon,
                        color = Color(0xFFFFF3DC),
                        onClick = onExpiringClick,
                    )
                }
            }
            item {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    CountTile(
                        modifier = Modifier.weight(1f),
                        emoji = "📉",
                        label = "Running low",
                        count = state.counts?.belowMin,
                        color = Color(0xFFF0E8DA),
                        onClick = onRunningLowClick,
                    )
                    CountTile(
                        modifier = Modifier.weight(1f),
                        emoji = "🛒",
                        label = "On the list",
                        count = state.counts?.shoppingList,
                        color = Color(0xFFE3F1E7),
                        onClick = onShoppingListClick,
                    )
                }
            }

            item { TrialTrackPlaceholder() }
        }
    }
}
