package za.co.galbetro.pantry.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.HomeDto
import za.co.galbetro.pantry.data.model.MyInvitationDto

/** The homes this account belongs to, and invitations waiting for an answer. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomesScreen(
    state: UiState,
    onSelect: (HomeDto) -> Unit,
    onRefresh: () -> Unit,
    onLogout: () -> Unit,
    onClearError: () -> Unit,
    onAcceptInvite: (MyInvitationDto) -> Unit,
    onDeclineInvite: (MyInvitationDto) -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = ScreensSingletons.yourHomesTitle,
                actions = {
                    IconButton(onClick = onRefresh, content = ScreensSingletons.refreshHomesIcon)
                    IconButton(onClick = onLogout, content = ScreensSingletons.signOutIcon)
                },
            )
        },
    ) { pad ->
        LazyColumn(
            Modifier.padding(pad).fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            if (state.loading) item(content = ScreensSingletons.loadingIndicator)
            items(state.myInvites.size, contentType = ItemContentTypeAt(NullItemKey, state.myInvites)) { index ->
                InviteItemContent(state.myInvites, onAcceptInvite, onDeclineInvite)(this, index)
            }
            items(state.homes, key = { it.id }) { home ->
                Card(Modifier.fillMaxWidth().clickable { onSelect(home) }) {
                    Column(Modifier.padding(16.dp)) {
                        Text("${Emo.HOME} ${home.name ?: "Home"}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text(listOfNotNull(home.role, home.planName).joinToString(" · "),
                            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            if (!state.loading && state.homes.isEmpty() && state.myInvites.isEmpty()) item {
                EmptyState(Emo.HOME, "No home yet", "Ask someone to invite you to their home, then refresh.")
            }
        }
    }
    state.error?.let { error ->
        AlertDialog(
            onDismissRequest = onClearError,
            title = ScreensSingletons.errorTitle,
            text = { Text(error) },
            confirmButton = { TextButton(onClick = onClearError, content = ScreensSingletons.okText) },
        )
    }
}

/** An invitation to someone else's home, with Accept and Decline. */
@Composable
fun InviteCard(invite: MyInvitationDto, onAccept: () -> Unit, onDecline: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("${Emo.INVITE} ${invite.home ?: "A home"}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                "${invite.invitedBy ?: "Someone"} invited you as ${invite.roleLabel ?: invite.role ?: "member"}.",
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onAccept, content = ScreensSingletons.acceptText)
                OutlinedButton(onClick = onDecline, content = ScreensSingletons.declineText)
            }
        }
    }
}
