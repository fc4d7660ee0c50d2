/*
 * Supplies the body text and button labels for confirmation dialogs that delete a meter or vehicle
 * or remove a reminder. Each lambda is a top-level val, so it is created once and the same
 * instance is reused on every recomposition instead of being rebuilt. Warning texts take no
 * receiver and suit a dialog's text slot, while labels take RowScope so they fit a button's
 * content slot.
 */
package za.co.galbetro.pantry.ui.modules

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Cached composable lambdas (avoid per-recomposition allocations).
internal val deleteMeterWarningText: @Composable () -> Unit = {
    Text(
        "All its readings and purchases are deleted too. " +
            "This can't be undone.",
    )
}

internal val keepMeterButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Keep")
}

/**
 * The error colour is read from MaterialTheme when the label composes, so it follows whatever
 * theme wraps the dialog.
 */
internal val deleteMeterButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Delete", color = MaterialTheme.colorScheme.error)
}

/**
 * This is the label for the action that opens the confirmation, not the confirming button, and it
 * shares that button's error colour.
 */
internal val deleteMeterActionLabel: @Composable RowScope.() -> Unit = {
    Text(
        "\uD83D\uDDD1\uFE0F Delete this meter",
        color = MaterialTheme.colorScheme.error,
    )
}

internal val keepReminderButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Keep")
}

internal val removeReminderButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Remove", color = MaterialTheme.colorScheme.error)
}

internal val removeReminderActionLabel: @Composable RowScope.() -> Unit = {
    Text(
        "\uD83D\uDDD1\uFE0F Remove this reminder",
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * This warns that the vehicle's linked records are lost with it, as the meter warning does for
 * readings and purchases.
 */
internal val deleteVehicleWarningText: @Composable () -> Unit = {
    Text(
        "Its fill-ups, logbook trips and reminders are deleted too. " +
            "This can't be undone.",
    )
}

internal val keepVehicleButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Keep")
}

internal val deleteVehicleButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Delete", color = MaterialTheme.colorScheme.error)
}

internal val deleteVehicleActionLabel: @Composable RowScope.() -> Unit = {
    Text(
        "\uD83D\uDDD1\uFE0F Delete this vehicle",
        color = MaterialTheme.colorScheme.error,
    )
}
