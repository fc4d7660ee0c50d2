package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.CommunityDetailResponse
import za.co.galbetro.pantry.ui.EmojiBadge

@Composable
fun CommunityDetailCard(response: CommunityDetailResponse) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column {
            // A null ingredient list is treated as empty, so the card still shows, with no rows.
            val ingredients = response.ingredients.orEmpty()
            // Dividers go only between rows: none above the first, none below the last.
            ingredients.forEachIndexed { i, ing ->
                if (i > 0) HorizontalDivider()
                Row(Modifier.padding(12.dp)) {
                    // A blank measure is left out so only the name is shown.
                    Text(
                        listOfNotNull(ing.measure?.takeIf { it.isNotBlank() }, ing.name).joinToString("  "),
                        modifier = Modifier.weight(1f),
                    )
                    // The flag is nullable; only an explicit true shows the label, and null counts
                    // as not optional.
                    if (ing.optional == true) {
                        Text(
                            text = "optional",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

// Numbered row: badge with the 1-based position, then the entry's text.
@Composable
fun LazyItemScope.CommunityIngredientRow(
    items: List<String>,
    index: Int,
) {
    Row {
        EmojiBadge((index + 1).toString(), 30.dp)
        Spacer(Modifier.width(10.dp))
        // The index must be within 0 until items.size, or the lookup throws.
        Text(
            items[index],
            modifier =
                Modifier
                    .weight(1f)
                    .padding(top = 4.dp),
        )
    }
}
