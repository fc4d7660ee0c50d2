/*
 * Renders one day of the meal plan as a padded column, taking its entries from byDay and its
 * permission from state. The Add click and the Add label both read canManage from the current
 * state value, so a locked user gets the reason text in blocked instead of a call to the view
 * model.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import za.co.galbetro.pantry.data.model.MealPlanEntryDto

// MealPlan day body: the day header with the per-day "+ Add"
// (which starts a plan for that date), then the day's entries
// sorted by meal order, each tappable to open the entry.
@Composable
internal fun ColumnScope.MealPlanDayContent(
    byDay: Map<String, List<MealPlanEntryDto>>,
    day: LocalDate,
    isToday: Boolean,
    state: State<RecipesState>,
    vm: RecipesViewModel,
    blocked: MutableState<String?>,
    order: List<String>,
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the title take the spare width, which pushes the Add button to the
            // row's end.
            Text(
                day.format(dayFmt) + if (isToday) " · today" else "",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
            )
            TextButton(onClick = {
                if (state.value.canManage) vm.startPlan(day)
                else blocked.value = "plan meals"
            }) {
                Text(if (state.value.canManage) "➕ Add" else "🔒 Add")
            }
        }
        // Entries are looked up by the date's ISO year-month-day string, and a missing key gives
        // an empty list. indexOf returns -1 for a meal not in order, so such entries sort first.
        // For example, order [breakfast, lunch] with entries lunch, snack, breakfast renders
        // snack, breakfast, lunch.
        val rows = (byDay[day.toString()] ?: emptyList())
            .sortedBy { p -> order.indexOf(p.meal) }
        if (rows.isEmpty()) {
            Text(
                "Nothing planned",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        rows.forEach { e -> PlanLine(e) { vm.openEntry(e) } }
    }
}
