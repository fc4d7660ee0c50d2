/*
 * Keeps each fixed piece of sync-screen content as one stored composable lambda, so callers can
 * pass the same instance instead of building a new lambda on each recomposition. Lambdas with a
 * RowScope receiver fit row-based slots, those with a LazyItemScope receiver are emitted as lazy
 * list items, and the receiver-less ones fit plain composable slots.
 */
package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shared, state-free composable lambdas used by the screens in SyncUi.kt.
 */
internal object ComposableSingletonsSyncUiKt {

    internal val lambdaSyncNow: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Sync now")
    }
    internal val lambdaView: @Composable (RowScope.() -> Unit) = @Composable {
        Text("View")
    }
    internal val lambdaCouldntBeSaved: @Composable (LazyItemScope.() -> Unit) = @Composable {
        SectionTitle("Couldn't be saved")
    }
    internal val lambdaOlderMessages: @Composable (LazyItemScope.() -> Unit) = @Composable {
        SectionTitle("Older messages")
    }
    internal val lambdaClear: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Clear")
    }
    /**
     * Reads the error color from the surrounding MaterialTheme at composition, so the label
     * follows whichever color scheme is in effect.
     */
    internal val lambdaDeleteText: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Delete", color = MaterialTheme.colorScheme.error)
    }
    internal val lambdaKeep: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Keep")
    }
    internal val lambdaDeleteItemQuestion: @Composable () -> Unit = @Composable {
        Text("Delete this item?")
    }
    /**
     * Emits the icon, a 4 dp spacer and the label in order along the enclosing row; the icon has a
     * null content description, so accessibility services announce only the text.
     */
    internal val lambdaFixWithEditIcon: @Composable (RowScope.() -> Unit) = @Composable {
        Icon(
            Icons.Filled.Edit,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(4.dp))
        Text("Fix")
    }
    /**
     * Unlike the edit icon, this one sets a content description because the lambda emits no text
     * of its own to announce it.
     */
    internal val lambdaDeleteIcon: @Composable () -> Unit = @Composable {
        Icon(
            Icons.Filled.Delete,
            contentDescription = "Delete",
            tint = MaterialTheme.colorScheme.error,
        )
    }
    internal val lambdaSaveAndSync: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Save & sync")
    }
    internal val lambdaCancel: @Composable (RowScope.() -> Unit) = @Composable {
        Text("Cancel")
    }
    internal val lambdaFixAndTryAgain: @Composable () -> Unit = @Composable {
        Text("Fix and try again")
    }
}
