/*
 * Holds fixed pieces of meter-screen UI as composable lambdas that are created once and shared: a
 * sync banner, loading bars and section titles for list items, refresh icons, an edit emoji and
 * add-meter row labels. None takes parameters or captures state, so callers can pass the same
 * instance as item or slot content on every recomposition.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import za.co.galbetro.pantry.ui.EmojiTitle
import za.co.galbetro.pantry.ui.SyncBanner
import za.co.galbetro.pantry.ui.isMeterOp

internal object ComposableSingletonsMetersScreens {
    /**
     * The predicate limits the banner to operations whose isMeterOp is true, and "meter entries"
     * is the label it shows.
     */
    val meterListSyncBanner: @Composable LazyItemScope.() -> Unit = {
        SyncBanner("meter entries") { it.isMeterOp }
    }

    /**
     * With no progress value the bar is indeterminate, and the modifier stretches it across the
     * item width.
     */
    val meterListLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }

    val meterListRefreshIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Refresh, "Refresh")
    }

    val meterDetailEditEmoji: @Composable () -> Unit = {
        Text("✏️")
    }

    val meterListAddButton: @Composable RowScope.() -> Unit = {
        Text("➕ Add a meter")
    }

    val meterDetailWeeklyUsageTitle: @Composable LazyItemScope.() -> Unit = {
        EmojiTitle("📊", "Weekly usage")
    }

    val meterDetailRecentEntriesTitle: @Composable LazyItemScope.() -> Unit = {
        EmojiTitle("🧾", "Recent entries")
    }

    val meterListAddAnotherButton: @Composable RowScope.() -> Unit = {
        Text("➕ Add another meter")
    }

    val meterDetailLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(Modifier.fillMaxWidth())
    }

    val meterDetailRefreshIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Refresh, "Refresh")
    }
}
