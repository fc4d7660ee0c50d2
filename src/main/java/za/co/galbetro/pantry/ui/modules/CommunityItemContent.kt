/*
 * Draws the recipe at a lazy-list index of items as a full-width clickable card, and a tap hands
 * that recipe's id to onOpen. A thumbnail sits left of a column holding the name, a byline with
 * servings and optional prep time, and a rating and saves line, each using defaults for null
 * fields.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.clickable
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.data.model.CommunityRecipeDto
import za.co.galbetro.pantry.ui.Thumb

internal class CommunityItemContent(
    private val items: List<Any?>,
    private val onOpen: (String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if the element at index is not a CommunityRecipeDto, so items must hold
        // only recipes.
        val dto = items[index] as CommunityRecipeDto
        Card(
            modifier = Modifier.fillMaxWidth().clickable { onOpen(dto.id) },
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Thumb(imageUrl = dto.photoUrl, size = 64.dp, emoji = dto.emoji ?: "🍲")
                Spacer(Modifier.width(12.dp))
                // weight(1f) gives the text column the width left after the 64dp thumbnail and
                // 12dp spacer, so long names ellipsize there.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        dto.name ?: "",
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    val shared = dto.sharedBy ?: "a home"
                    val serv = dto.servings
                    // Prep time is appended only when present, e.g. sharedBy null, 4 servings and
                    // 25 minutes give "by a home · 4 servings · 25 min".
                    val time = dto.prepMinutes?.let { " · $it min" } ?: ""
                    Text(
                        "by $shared · $serv servings$time",
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // A null ratingAvg leaves rating null so listOfNotNull drops it; ratingAvg
                    // 4.5, ratingCount 12 and saveCount null give "★ 4.5 (12) · saved by 0".
                    val rating = dto.ratingAvg?.let { "★ $it (${dto.ratingCount})" }
                    val saves = "saved by ${dto.saveCount ?: 0}"
                    Text(
                        listOfNotNull(rating, saves).joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
