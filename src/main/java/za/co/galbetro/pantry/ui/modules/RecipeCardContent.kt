/*
 * Lays out the inside of one recipe card as a row: a thumbnail, a text column with the name and a
 * details line, and a status chip at the end. It holds no state and reads only the given
 * RecipeDto. RecipeListItem places it inside a Card.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.RecipeDto
import za.co.galbetro.pantry.ui.StatusChip
import za.co.galbetro.pantry.ui.Thumb

@Composable
internal fun ColumnScope.RecipeCardContent(recipe: RecipeDto) {
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // photoUrl takes precedence over imageUrl, and the emoji falls back to a fixed bowl.
        Thumb(
            imageUrl = recipe.photoUrl ?: recipe.imageUrl,
            size = 56.dp,
            emoji = recipe.emoji ?: "🍲",
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text whatever width the thumbnail and chip leave, so long names
        // ellipsize rather than push the chip out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                recipe.name ?: "",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Null parts are dropped before joining, e.g. servings 4, prepMinutes 30, shared false
            // gives "4 servings · 30 min".
            Text(
                listOfNotNull(
                    "${recipe.servings} servings",
                    recipe.prepMinutes?.let { "$it min" },
                    if (recipe.shared == true) "🌍 shared" else null,
                ).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Only canCook == true shows "Can cook"; otherwise a null missing count shows as 0.
        if (recipe.canCook == true) StatusChip("Can cook", "ok")
        else StatusChip("${recipe.missing ?: 0} missing", "warn")
    }
}
