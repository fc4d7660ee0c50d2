/*
 * Draws one row of a meter's weekly history in a lazy list: a week label, a bar scaled against a
 * shared maximum, and the value with the meter's unit. The caller passes the whole list, the row's
 * index and the maximum, so every row measures its bar against the same scale.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import za.co.galbetro.pantry.data.model.MeterDto
import za.co.galbetro.pantry.data.model.PeriodValue
import za.co.galbetro.pantry.ui.formatAmount
import za.co.galbetro.pantry.ui.theme.Honey

@Composable
internal fun LazyItemScope.MeterItemContent(
    items: List<PeriodValue>,
    m: MeterDto,
    max: Double,
    index: Int,
) {
        val pv = items[index]
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Drops the first five characters of the week string, so a null week shows as the text
            // null and a string shorter than five characters throws.
            Text(
                "w/c ${pv.week?.substring(5)}", modifier = Modifier.width(80.dp),
                style = MaterialTheme.typography.bodySmall,
            )
            // The track fills the remaining row width, and the inner bar's fraction is value
            // divided by max, clamped to 0..1, so 30 against 120 fills a quarter and a null value
            // fills nothing.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(14.dp)
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(7.dp)
                    ),
            ) {
                // Bar filled in proportion to this period's value relative to the maximum
                Box(
                    modifier = Modifier
                        .fillMaxWidth((((pv.value ?: 0.0) / max).toFloat()).coerceIn(0f, 1f))
                        .height(14.dp)
                        .background(Honey, RoundedCornerShape(7.dp)),
                )
            }
            // The value is formatted by formatAmount and followed by the meter's unit.
            Text(
                "${pv.value.formatAmount()} ${m.unit}",
                modifier = Modifier
                    .width(90.dp)
                    .padding(start = 8.dp),
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Bold,
            )
        }
}
