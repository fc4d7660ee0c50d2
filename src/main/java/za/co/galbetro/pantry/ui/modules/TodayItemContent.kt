/*
 * Renders the row at a lazy-list index as a TodayCard, passing the view model and the open
 * callback.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import za.co.galbetro.pantry.data.model.MealPlanEntryDto

class TodayItemContent(
    private val items: List<Any?>,
    private val vm: RecipesViewModel,
    private val onOpenRecipe: (Any?) -> Unit
) {
    /**
     * Each item must be a MealPlanEntryDto, or the cast throws.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { idx ->
        val item = items[idx] as MealPlanEntryDto
        TodayCard(vm, item, onOpenRecipe)
    }
}
