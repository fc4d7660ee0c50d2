/*
 * Shows the recipe at the given index as a full-width clickable Card containing RecipeCardContent.
 * The click action is remembered on onOpen and the recipe, so a new RecipeOpenAction is built only
 * when either one changes.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import za.co.galbetro.pantry.data.model.RecipeDto

@Composable
internal fun LazyItemScope.RecipeListItem(
    items: List<RecipeDto>,
    index: Int,
    onOpen: (id: String) -> Unit,
) {
    val recipe: RecipeDto = items[index]
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = remember(onOpen, recipe) { RecipeOpenAction(onOpen, recipe) }),
        content = { RecipeCardContent(recipe) },
    )
}
