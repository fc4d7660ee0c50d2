package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.CommunityMatchRowDto
import za.co.galbetro.pantry.data.model.ProductOptionDto
import za.co.galbetro.pantry.ui.NumberField
import za.co.galbetro.pantry.ui.StatusChip

/**
 * s is the selected option: "text", "new", or a product id. An id that is not in list falls back
 * to the label "Item".
 */
@Composable
fun ColumnScope.CommunitySaveCardContent(
    s: String,
    dto: CommunityMatchRowDto,
    list: List<ProductOptionDto>,
    i: Int,
    model: CommunityViewModel,
    state: MutableState<Boolean>,
    state1: State<CommunityState>
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Text(dto.name, Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // The hint shows only when non-blank, and "optional" only when optional is exactly
            // true. With neither, this text is empty.
            Text(
                listOfNotNull(
                    dto.hint?.takeIf { it.isNotBlank() },
                    "optional".takeIf { dto.optional == true },
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Label for the selected option: keep as text, new item, or the matching product from the list.
        val selected = when (s) {
            "text" -> "\u270d\ufe0f Keep as text (not tracked)"
            "new" -> "\u2795 New item \"${dto.name}\""
            else -> list.firstOrNull { it.id == s }?.let { "\uD83E\uDDFA ${it.name} (${it.unit ?: "units"})" } ?: "Item"
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedButton(
                onClick = { openItemMenu(state) },
                modifier = Modifier.weight(1f),
                ) { optionButtonLabel(selected, this) }
            // A row kept as text is not tracked, so it takes no amount.
            if (s != "text") {
                // Amounts are keyed by row index i. A row with no entry yet shows an empty field.
                val amount = currentCommunityState(state1).amounts[i] ?: ""
                NumberField("Amount", amount, { onAmountChanged(model, i, it) }, Modifier.width(110.dp))
            }
        }
        // The "remembered" chip always shows for that match type. The "suggested" warning shows
        // only while the selection still equals the suggested productId, so it disappears once
        // another option is picked.
        if (dto.how == "remembered") StatusChip("remembered", "ok")
        else if (dto.how == "suggested" && s == dto.productId) StatusChip("suggested - check", "warn")
        // The dropdown is opened by the option button above.
        DropdownMenu(
            expanded = isMenuExpanded(state),
            onDismissRequest = { dismissItemMenu(state) },
        ) {
            itemMenuContent(model, i, list, state, dto)
        }
    }
}
