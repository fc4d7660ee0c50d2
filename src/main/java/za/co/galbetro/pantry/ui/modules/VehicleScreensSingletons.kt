/*
 * Holds fixed pieces of vehicle-screen and dialog UI as top-level lambda values, so each lambda is
 * created once when the file is first used and then reused on every composition. The receiver type
 * of each lambda matches the slot it fills: LazyItemScope for lazy-list items, RowScope for button
 * content, and no receiver for icon slots. None of them take parameters, so what they show never
 * depends on screen data.
 */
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import za.co.galbetro.pantry.data.QueuedOp
import za.co.galbetro.pantry.ui.EmojiTitle
import za.co.galbetro.pantry.ui.SyncBanner
import za.co.galbetro.pantry.ui.isVehicleOp

/**
 * Lambda composables shared as singletons by VehicleScreens.kt, passed as content to
 * buttons, icons and list items.
 */

internal val vehicleListRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, "Refresh")
}

/**
 * An indeterminate progress bar, because no progress value is passed, stretched to the full width
 * of its list item.
 */
internal val vehicleListLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(Modifier.fillMaxWidth())
}

/**
 * Wrapping the filter in remember keeps one lambda instance across recompositions of this item, so
 * SyncBanner gets the same filter object each time.
 */
internal val vehicleListSyncBanner: @Composable LazyItemScope.() -> Unit = {
    // Only queued operations that belong to vehicles are shown in this banner
    val onFilter = remember { { op: QueuedOp -> isVehicleOp(op) } }
    SyncBanner("vehicle entries", onFilter)
}

/**
 * The RowScope receiver lets this text go straight into a button content slot that lays out its
 * children in a row.
 */
internal val vehicleListAddButton: @Composable RowScope.() -> Unit = {
    Text("➕ Add a vehicle")
}

internal val vehicleDetailEditEmoji: @Composable () -> Unit = {
    Text("✏️") // ✏️
}

/**
 * Same icon and content description as the list refresh icon, but held as a separate value for the
 * detail screen.
 */
internal val vehicleDetailRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, "Refresh")
}

internal val vehicleDetailLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LinearProgressIndicator(Modifier.fillMaxWidth())
}

internal val vehicleDetailFillUpButton: @Composable RowScope.() -> Unit = {
    Text("⛽ Fill-up") // ⛽
}

internal val vehicleDetailTripButton: @Composable RowScope.() -> Unit = {
    Text("🛣️ Trip") // 🛣️
}

internal val vehicleDetailOilTyresButton: @Composable RowScope.() -> Unit = {
    Text("🛢️ Oil/tyres") // 🛢️
}

internal val vehicleDetailRemindersTitle: @Composable LazyItemScope.() -> Unit = {
    EmojiTitle("🔧", "Reminders") // 🔧
}

internal val vehicleDetailNoRemindersText: @Composable LazyItemScope.() -> Unit = {
    Text("No reminders yet. Add one so we can tell you when a service is due.", style = MaterialTheme.typography.bodySmall)
}

internal val vehicleDetailDoneButton: @Composable RowScope.() -> Unit = {
    Text("Done")
}

internal val vehicleDetailAddReminderButton: @Composable RowScope.() -> Unit = {
    Text("➕ Add a reminder") // ➕
}

internal val vehicleDetailNoFillUpsText: @Composable LazyItemScope.() -> Unit = {
    Text("No fill-ups yet. Fill the tank twice to see km/L.", style = MaterialTheme.typography.bodySmall)
}

internal val vehicleWizardAddAnotherButton: @Composable RowScope.() -> Unit = {
    Text("➕ Add another vehicle") // ➕
}

/**
 * These labels do not mention vehicles, so they can fill any button slot that takes RowScope
 * content.
 */
internal val dialogSaveText: @Composable RowScope.() -> Unit = {
    Text("Save")
}

internal val dialogCancelText: @Composable RowScope.() -> Unit = {
    Text("Cancel")
}
