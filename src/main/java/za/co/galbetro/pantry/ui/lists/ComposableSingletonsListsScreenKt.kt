package za.co.galbetro.pantry.ui.lists

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import za.co.galbetro.pantry.ui.EmptyState

/**
 * Each lambda captures no state, so one instance per val is built when the object initialises and
 * reused on every recomposition; passing the same instance lets Compose see the slot argument as
 * unchanged.
 */
internal object ComposableSingletonsListsScreenKt {
  internal val addItemsBelowMinQtyIcon: @Composable () -> Unit =
    @Composable {
      // contentDescription is the text accessibility services announce for this icon.
      Icon(
        imageVector = Icons.AutoMirrored.Filled.PlaylistAdd,
        contentDescription = "Add items below min qty",
      )
    }

  internal val doneShoppingIcon: @Composable () -> Unit =
    @Composable {
      Icon(
        imageVector = Icons.Filled.DoneAll,
        contentDescription = "Done shopping",
      )
    }

  internal val moreIcon: @Composable () -> Unit =
    @Composable {
      Icon(
        imageVector = Icons.Filled.MoreVert,
        contentDescription = "More",
      )
    }

  internal val addItemsBelowMinQtyText: @Composable () -> Unit =
    @Composable {
      Text("Add items below min qty")
    }

  internal val clearTickedItemsText: @Composable () -> Unit =
    @Composable {
      Text("Clear ticked items")
    }

  internal val clearWholeListText: @Composable () -> Unit =
    @Composable {
      Text("Clear whole list")
    }

  internal val refreshText: @Composable () -> Unit =
    @Composable {
      Text("Refresh")
    }

  /**
   * The RowScope receiver matches the content slot of Material 3 buttons, where a plain () -> Unit
   * would not type-check.
   */
  internal val clearButtonText: @Composable RowScope.() -> Unit =
    @Composable {
      Text("Clear")
    }

  internal val cancelButtonText: @Composable RowScope.() -> Unit =
    @Composable {
      Text("Cancel")
    }

  internal val clearWholeListQuestionText: @Composable () -> Unit =
    @Composable {
      Text("Clear the whole list?")
    }

  /**
   * The LazyItemScope receiver lets this be passed straight to item { } in a lazy list.
   */
  internal val linearProgressIndicator: @Composable LazyItemScope.() -> Unit =
    @Composable {
      LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }

  internal val emptyStateItem: @Composable LazyItemScope.() -> Unit =
    @Composable {
      // The body refers to the list icon at the top, the PlaylistAdd icon; keep this wording in
      // step if that icon changes.
      EmptyState(
        emoji = "🛒",
        title = "Your list is empty",
        body = "Add something below, or tap the list icon at the top to add everything that's running low.",
      )
    }

  internal val removeIcon: @Composable () -> Unit =
    @Composable {
      Icon(
        imageVector = Icons.Filled.DeleteOutline,
        contentDescription = "Remove",
      )
    }

  internal val addToListText: @Composable () -> Unit =
    @Composable {
      Text("Add to list…")
    }

  internal val addIcon: @Composable () -> Unit =
    @Composable {
      Icon(
        imageVector = Icons.Filled.Add,
        contentDescription = "Add",
      )
    }
}
