package za.co.galbetro.pantry.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import za.co.galbetro.pantry.ui.theme.Ink

/** Card body of an info tile: emoji badge and bold title, followed by the tile's content. */
@Composable
private fun InfoTileBody(
    emoji: String,
    title: String,
    content: @Composable () -> Unit,
) {
  Column(
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      EmojiBadge(emoji, 32.dp)
      Spacer(Modifier.width(10.dp))
      Text(
          title,
          style = MaterialTheme.typography.titleSmall,
          fontWeight = FontWeight.Bold,
          color = Ink,
      )
    }
    // Content gets its own column so it starts 4dp below the header row.
    Column(
        Modifier.padding(top = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      content()
    }
  }
}

/** Single-line row of a tile, optionally clickable and led by a coloured dot. */
@Composable
private fun TileLine(text: String, dot: Color?, onClick: (() -> Unit)?) {
  val mod = Modifier.fillMaxWidth()
  // Clickable is applied before the padding so the vertical padding is part of the touch target. A
  // null onClick leaves the row with no click handling.
  val withClick = if (onClick != null) mod.clickable(onClick = onClick) else mod
  Row(
      modifier = withClick.padding(vertical = 6.dp),
      verticalAlignment = Alignment.CenterVertically,
  ) {
    if (dot != null) {
      // Padding comes before size and background, so the 8dp gap sits outside the dot and stays
      // unpainted; swapping the order would paint the gap or shrink the dot.
      Box(modifier = Modifier.padding(end = 8.dp).size(8.dp).background(dot, CircleShape))
    }
    // One line with an ellipsis keeps every row the same height, however long the text is.
    Text(text, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
  }
}
