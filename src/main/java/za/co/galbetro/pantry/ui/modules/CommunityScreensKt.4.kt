package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import za.co.galbetro.pantry.ui.EmptyState
import za.co.galbetro.pantry.ui.SectionTitle

// Shared, state-free composable lambdas used by the community recipe screens.
object `ComposableSingletons$CommunityScreensKt` {

  /**
   * Each value here captures nothing and reads no outside state, so one instance can be passed as
   * content on every recomposition instead of a new lambda each time.
   */
  internal val `lambda$740505839`: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, contentDescription = "Refresh")
  }

  /**
   * The same indicator is repeated as separate values for other lists, so changing this one leaves
   * those as they are.
   */
  internal val `lambda$1615544565`: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
  }

  /**
   * Theme colour and type are read at composition time, so theme changes still restyle this shared
   * text.
   */
  internal val `lambda$-1716783590`: @Composable LazyItemScope.() -> Unit = {
    Text(
      "Recipes other HiveMate homes shared. Save one and it becomes your own copy to change as you like.",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall
    )
  }

  internal val `lambda$-668434197`: @Composable () -> Unit = {
    Text("\ud83d\udd0d Search, e.g. bobotie or quick")
  }

  /**
   * Each escaped emoji is a UTF-16 surrogate pair, and splitting the two units leaves a broken
   * character.
   */
  internal val `lambda$-2077495955`: @Composable LazyItemScope.() -> Unit = {
    EmptyState(
      "\ud83d\udd0d",
      "No recipes found",
      "Try another word or category - or share one of yours from its recipe page (\ud83c\udf0d Share with everyone)."
    )
  }

  internal val `lambda$812220640`: @Composable RowScope.() -> Unit = {
    Text("Show more")
  }

  internal val `lambda$1953598182`: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
  }

  internal val `lambda$1630851542`: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udcd6 Open my copy")
  }

  internal val `lambda$-1055021511`: @Composable RowScope.() -> Unit = {
    Text("\u2b07\ufe0f Save to my recipes")
  }

  /**
   * This has the same label as the other save buttons with a different leading symbol; callers
   * choose which value to pass, so keep the wording in step across all three.
   */
  internal val `lambda$-90011680`: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udd12 Save to my recipes")
  }

  internal val `lambda$1739603016`: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Ingredients")
  }

  internal val `lambda$-1509582678`: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Method")
  }

  /**
   * This label uses the theme's error colour, unlike the other button labels.
   */
  internal val `lambda$328495536`: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udea9 Report this recipe", color = MaterialTheme.colorScheme.error)
  }

  internal val `lambda$1257521308`: @Composable RowScope.() -> Unit = {
    Text("Send")
  }

  internal val `lambda$385110746`: @Composable RowScope.() -> Unit = {
    Text("Cancel")
  }

  internal val `lambda$626729973`: @Composable () -> Unit = {
    Text("\ud83d\udea9 What's wrong?")
  }

  internal val `lambda$1245194372`: @Composable () -> Unit = {
    Text("More details (optional)")
  }

  internal val `lambda$630376581`: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
  }

  internal val `lambda$-750230743`: @Composable LazyItemScope.() -> Unit = {
    Text(
      "We matched each ingredient to your grocery items. Check them, pick another item, create a new one or keep it as text.",
      style = MaterialTheme.typography.bodySmall
    )
  }

  internal val `lambda$-2123066630`: @Composable () -> Unit = {
    Text("\u270d\ufe0f Keep as text (not tracked)")
  }

  internal val `lambda$-20943113`: @Composable RowScope.() -> Unit = {
    Text("\u2b07\ufe0f Save to my recipes")
  }
}
