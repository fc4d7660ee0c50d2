/*
 * Holds a fixed set of small composable lambdas, mostly text labels and icons, each built once
 * when the object is first accessed and kept in a private field. Public getters return those
 * stored instances, so every caller shares one lambda per slot instead of allocating a new one.
 * Lambdas with a RowScope receiver fit row-style slots such as button content or action bars, and
 * the rest fit plain composable slots.
 */
package za.co.galbetro.pantry.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsCommon {
    /**
     * Renders nothing; emptySubActions below is an identical but separate instance.
     */
    private val emptyTabActions: @Composable RowScope.() -> Unit = @Composable {  }

    private val backArrowIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    private val emptySubActions: @Composable RowScope.() -> Unit = @Composable {  }

    private val menuButton: @Composable () -> Unit = @Composable {
        MenuButton()
    }

    private val totalPaidLabel: @Composable () -> Unit = @Composable {
        Text("Total paid")
    }

    /**
     * The RowScope receiver matches a Material button's content slot, so this and the Cancel
     * lambda can be passed straight in.
     */
    private val okButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text("OK")
    }

    private val cancelButtonText: @Composable RowScope.() -> Unit = @Composable {
        Text("Cancel")
    }

    private val newShopNameLabel: @Composable () -> Unit = @Composable {
        Text("Shop (chain – branch)")
    }

    private val newShopNamePlaceholder: @Composable () -> Unit = @Composable {
        Text("e.g. Checkers – Brackenfell")
    }

    private val newShopMenuText: @Composable () -> Unit = @Composable {
        Text("+ New shop")
    }

    // Uses the Icon helper declared in Common.kt, not the Material one
    private val lessIcon: @Composable () -> Unit = @Composable {
        za.co.galbetro.pantry.ui.Icon(Icons.Filled.Remove, "Less")
    }

    /**
     * Fully qualified like lessIcon, because the explicit Material Icon import would otherwise
     * take precedence over the same-package helper.
     */
    private val moreIcon: @Composable () -> Unit = @Composable {
        za.co.galbetro.pantry.ui.Icon(Icons.Filled.Add, "More")
    }

    private val menuIcon: @Composable () -> Unit = @Composable {
        // Left unqualified, so this resolves to the imported Material Icon rather than the
        // Common.kt helper.
        Icon(Icons.Filled.Menu, "Menu")
    }

    private val neverLabel: @Composable () -> Unit = @Composable {
        Text("Never")
    }

    /**
     * Each getter returns the stored field, so repeated calls give back the same instance.
     */
    fun getEmptyTabActions() = emptyTabActions

    fun getBackArrowIcon() = backArrowIcon

    fun getEmptySubActions() = emptySubActions

    fun getMenuButton() = menuButton

    fun getTotalPaidLabel() = totalPaidLabel

    fun getOkButtonText() = okButtonText

    fun getCancelButtonText() = cancelButtonText

    fun getNewShopNameLabel() = newShopNameLabel

    fun getNewShopNamePlaceholder() = newShopNamePlaceholder

    fun getNewShopMenuText() = newShopMenuText

    fun getLessIcon() = lessIcon

    fun getMoreIcon() = moreIcon

    fun getMenuIcon() = menuIcon

    fun getNeverLabel() = neverLabel
}
