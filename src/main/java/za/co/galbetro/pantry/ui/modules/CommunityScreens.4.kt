package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.collections.listOfNotNull
import za.co.galbetro.pantry.data.model.CommunityRecipeDto
import za.co.galbetro.pantry.ui.StatusChip

// Detail item of a shared community recipe.
// It lays out the sharer line, the rating row, the description and the scrollable tag chips.
@Composable
private fun LazyItemScope.CommunityDetailItem(dto: CommunityRecipeDto) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            "Shared by ${dto.sharedBy} · saved by ${dto.saveCount ?: 0} home(s)",
            style = MaterialTheme.typography.bodySmall,
        )
        // The rating row is left out when there is no average.
        dto.ratingAvg?.let { avg ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Math.round rounds half up, so an average of 3.5 shows 4 stars and 3.49 shows 3;
                // it returns a Long, hence the conversion.
                Stars(Math.round(avg).toInt(), 18)
                Text("  $avg (${dto.ratingCount})")
            }
        }
        dto.description?.takeIf { it.isNotBlank() }?.let { Text(it) }
        // Chips run category, prep time, then servings, which is always present, followed by each
        // tag prefixed with '#'. A null category, prep time or tag list adds no chip.
        val tags = listOfNotNull(
            dto.categoryLabel?.let { "${dto.emoji} $it" },
            dto.prepMinutes?.let { "⏱️ $it min" },
            "🍽️ ${dto.servings} servings",
        ) + (dto.tags ?: emptyList()).map { "#$it" }
        // Chips stay on one line and scroll sideways instead of wrapping.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) { tags.forEach { StatusChip(it, "neutral") } }
    }
}
