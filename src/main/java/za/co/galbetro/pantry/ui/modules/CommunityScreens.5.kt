package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.CommunityDetailResponse
import za.co.galbetro.pantry.ui.StatusChip

// Parts of the community detail screen: the action buttons and the rating card.

@Composable
private fun communityActions(
    response: CommunityDetailResponse,
    onCopy: (String?) -> Unit,
    onManage: (String) -> Unit,
    recipeId: String,
    state: MutableState<Boolean>,
) {
    // Branches are checked in order and only the first match shows, so an own recipe never offers
    // Copy, and Copy hides Manage. A null mine or canManage counts as false.
    when {
        response.mine == true ->
            StatusChip("This is your recipe", "ok")
        // onCopy takes a nullable String, but this branch only runs when copyId is non-null.
        response.copyId != null ->
            FilledTonalButton({ onCopy(response.copyId) }, Modifier.fillMaxWidth().height(52.dp)) {
                Icon(Icons.Default.Add, null)
                Spacer(Modifier.width(8.dp))
                Text("Copy to my recipes")
            }
        response.canManage == true ->
            Button({ onManage(recipeId) }, Modifier.fillMaxWidth().height(52.dp)) {
                Icon(Icons.Default.Edit, null)
                Spacer(Modifier.width(8.dp))
                Text("Manage")
            }
        else ->
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Report only sets the shared flag to true and never clears it, so resetting it is
                // left to whoever reads state.
                OutlinedButton(
                    { state.value = true },
                    Modifier.fillMaxWidth().height(52.dp),
                ) {
                    Icon(Icons.Default.Flag, null)
                    Spacer(Modifier.width(8.dp))
                    Text("Report")
                }
                // Shown only when the user can neither copy nor manage this recipe.
                OwnerOnlyNote(
                    ownerName = response.ownerName,
                    ownerRule = "save community recipes to your home",
                    selfHelp = "Ask them to save this one for you.",
                )
            }
    }
}

@Composable
private fun communityRating(
    response: CommunityDetailResponse,
    model: CommunityViewModel,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp)) {
            Text("How did it turn out?", fontWeight = FontWeight.Bold)
            // A missing rating shows as 0 stars. Each tap is passed straight to model.rate.
            Stars(response.myRating ?: 0) { model.rate(it) }
        }
    }
}
