/*
 * Shows the search result at the given index as a full-width clickable card containing
 * RecipeImportCard. The click handler is a RecipeImportOpenAction remembered on the view model and
 * the meal, so recomposition reuses it until either one changes.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import za.co.galbetro.pantry.data.model.MealSearchDto

@Composable
internal fun LazyItemScope.RecipeImportItem(
    items: List<MealSearchDto>,
    index: Int,
    vm: RecipesViewModel,
) {
    val meal: MealSearchDto = items[index]
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = remember(vm, meal) { RecipeImportOpenAction(vm, meal) }),
        content = { RecipeImportCard(meal) },
    )
}
