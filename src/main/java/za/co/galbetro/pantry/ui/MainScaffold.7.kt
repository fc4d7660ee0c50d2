package za.co.galbetro.pantry.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.ui.theme.Ink

private fun setDestination(state: MutableState<Dest>, dest: Dest) { state.value = dest }
internal fun setNames(state: MutableState<List<String>>, list: List<String>) { state.value = list }
private fun queuedOps(state: State<List<QueuedOp>>): List<QueuedOp> = state.value
private fun setLabels(state: MutableState<List<String>>, list: List<String>) { state.value = list }
@Composable
private fun CountTile(
    badge: String,
    label: String,
    count: Int?,
    color: Color,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The click goes on the card's modifier, so the whole tile is the tap target.
    Card(
        modifier = modifier.clickable(onClick = onClick),
    ) {
        // The background comes before the padding, so the rounded colour fills the whole row, with
        // the 14dp inset inside it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color, RoundedCornerShape(12.dp))
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 lets the text column take the leftover width, which keeps the badge pinned
            // to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                // A null count renders as "0", so an unknown count looks the same as an empty one.
                Text(
                    text = count?.toString() ?: "0",
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = Ink,
                )
                // The label is cut to one line so every tile keeps the same height.
                Text(label, color = Ink, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
            }
            Text(badge, fontSize = 28.sp)
        }
    }
}

private fun stockState(state: State<za.co.galbetro.pantry.ui.stock.StockState>): za.co.galbetro.pantry.ui.stock.StockState = state.value
