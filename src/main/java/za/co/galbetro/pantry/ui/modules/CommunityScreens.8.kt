package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import za.co.galbetro.pantry.data.model.CommunityMatchRowDto
import za.co.galbetro.pantry.data.model.CommunityPreviewResponse
import za.co.galbetro.pantry.ui.AmountStepper

// Title of the previewed recipe on the community save screen.
private fun LazyListScope.RecipeTitle(
    response: CommunityPreviewResponse,
) {
    item {
        Text(
            text = response.recipe?.name.orEmpty(),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
    }
}

// Servings label with a stepper that writes the whole number of servings back to the model.
private fun LazyListScope.ServingsRow(
    model: CommunityViewModel,
    state: State<CommunityState>,
) {
    item {
        val s = state.value
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("Servings", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // AmountStepper works in Double, so the value is truncated on the way back: a step to
            // 2.7 stores 2 servings.
            AmountStepper(s.servings.toDouble(), "") { model.setServings(it.toInt()) }
        }
    }
}

// One card per matched ingredient row, keyed by its position.
private fun LazyListScope.ChoiceItem(
    model: CommunityViewModel,
    state: State<CommunityState>,
    matches: List<CommunityMatchRowDto>,
    options: List<Any?>,
) {
    // Keys follow position, not row identity, so if the match list reorders, per-row remembered
    // state stays with the index.
    items(matches.size, key = { "r$it" }) { idx ->
        val m = matches[idx]
        // Rows without a stored choice fall back to free text.
        val choice = state.value.choices[idx] ?: "text"
        // Plain remember ties the flag to this keyed item, so it is lost once the card leaves
        // composition, e.g. when scrolled off.
        val newFlag = remember { mutableStateOf(false) }
        Card(modifier = Modifier.fillMaxWidth()) {
            choiceCardContent(choice, m, options, idx, model, newFlag, state)
        }
    }
}
