package za.co.galbetro.pantry.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.util.Locale
import za.co.galbetro.pantry.data.model.MealPlanEntryDto

// Dashboard tile listing today's planned meals; every row opens the plan.
@Composable
internal fun LazyItemScope.dashboardTodayItem(today: List<MealPlanEntryDto>, onSeePlan: () -> Unit) {
    InfoTile("\uD83C\uDF72", "Today's meals") {
        // An empty list still shows one tappable line, so the tile always leads to the plan.
        if (today.isEmpty()) {
            TileLine("Nothing planned today - tap to plan a meal ›", null, onSeePlan)
        } else {
            for (entry in today) {
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = onSeePlan).padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Thumb(entry.photoUrl, 36.dp, emoji = entry.emoji ?: "\uD83C\uDF72")
                    Spacer(Modifier.width(10.dp))
                    // Weight takes the leftover width, so long titles ellipsize and the check mark
                    // stays at the row's end.
                    Column(Modifier.weight(1f)) {
                        // Prefers mealLabel, then meal with its first letter capitalised, then an
                        // empty string.
                        Text(
                            entry.mealLabel ?: entry.meal?.replaceFirstChar { it.uppercase() } ?: "",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(entry.title ?: "", style = MaterialTheme.typography.bodyMedium, maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                    }
                    // Only an explicit true shows the mark; null and false show nothing.
                    if (entry.cooked == true) Text("✓", color = Color(0xFF24613D), fontWeight = FontWeight.Bold)
                }
            }
            TileLine("See today's plan ›", null, onSeePlan)
        }
    }
}

/**
 * Values of 100 or more drop the fraction by truncation, so 123.7 gives "123"; smaller ones keep
 * one decimal, so 12.34 gives "12.3". Locale.US keeps the dot separator whatever the device
 * locale.
 */
private fun fmt1(v: Double): String =
    if (v >= 100) "${v.toLong()}" else "%.1f".format(Locale.US, v)

/**
 * Full-width card with an icon/label header above the given content.
 */
@Composable
private fun InfoTile(icon: String, label: String, content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(LocalSpacing.current.md), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("$icon  $label", style = MaterialTheme.typography.titleSmall)
            content()
        }
    }
}
