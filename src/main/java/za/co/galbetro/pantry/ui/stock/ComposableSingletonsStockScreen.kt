/*
 * Holds fixed composable lambdas that draw one icon, text label or progress bar each, for the
 * stock screen to pass into slot parameters. Because they are vals of an object, each lambda is
 * created once and the same instance is passed on every recomposition. The receiver type of each
 * val must match the slot it fills: RowScope for row content, LazyItemScope for a lazy list item,
 * none for icon, label and placeholder slots.
 */
package za.co.galbetro.pantry.ui.stock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Shared, capture-free composable lambdas used by the stock screen (and the scan screen's purchase).
internal object StockScreenSingletons {

    // Refresh action icon.
    internal val listRefreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
        )
    }

    // Leading icon of the search field.
    internal val searchLeadingIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
        )
    }

    // Placeholder of the search field.
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Search products",
        )
    }

    // Loading indicator shown as a list item.
    internal val listLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LinearProgressIndicator(
            modifier = Modifier.fillMaxWidth(),
        )
    }

    /**
     * Uses the Unicode minus sign (U+2212) rather than an ASCII hyphen, so it reads as a minus in
     * the quick-min row.
     */
    internal val quickMinMinusButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u2212",
        )
    }

    /**
     * Unlike its neighbours it has no RowScope receiver, so it fits a plain content slot rather
     * than row content.
     */
    internal val quickMinZeroButton: @Composable () -> Unit = {
        Text(
            text = "0",
        )
    }

    internal val quickMinPlusButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "+",
        )
    }

    /**
     * Save and Cancel here are separate instances from the edit pair below with the same text, so
     * changing one pair's label leaves the other unchanged.
     */
    internal val quickMinSaveText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Save",
        )
    }

    internal val quickMinCancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
        )
    }

    internal val editSaveText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Save",
        )
    }

    internal val editCancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
        )
    }

    internal val addToGroceriesText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Add to groceries",
        )
    }

    /**
     * Its value matches the other Cancel labels, but callers hold this instance, so a label change
     * here applies only where it is used.
     */
    internal val purchaseCancelText: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel",
        )
    }

    /**
     * Each label states a quantity of one, so any change to the step it triggers should be
     * mirrored in the text.
     */
    internal val useOneButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Use 1",
        )
    }

    internal val openOneButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Open 1",
        )
    }

    internal val boughtMoreButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Bought more",
        )
    }

    internal val spoiledOneButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Spoiled 1",
        )
    }

    // Label of the product name field.
    internal val productNameLabel: @Composable () -> Unit = {
        Text(
            text = "Product name",
        )
    }
}
