package za.co.galbetro.pantry.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Renders each string in the list as a small bullet line.
 */
internal class WaitingToSyncMessageItem(private val items: List<String>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val m = items[index]
        Text("\u2022 $m", style = MaterialTheme.typography.bodySmall)
    }
}
