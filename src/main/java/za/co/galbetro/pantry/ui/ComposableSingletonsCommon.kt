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

/**
 * Every lambda here captures no state, so each is one shared instance, and passing the same
 * reference each time lets Compose treat the slot as unchanged.
 */
object ComposableSingletonsCommon {
    /**
     * Empty on purpose: it fills a row slot with nothing.
     */
    private val lambda_m1632476437: @Composable RowScope.() -> Unit = @Composable {  }

    private val lambda_227515503: @Composable () -> Unit = @Composable {
        // AutoMirrored flips the arrow in right-to-left layouts; the "Back" text is read by screen
        // readers.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    private val lambda_m1185409652: @Composable RowScope.() -> Unit = @Composable {  }

    private val lambda_1650127345: @Composable () -> Unit = @Composable {
        MenuButton()
    }

    private val lambda_970215114: @Composable () -> Unit = @Composable {
        Text("Total paid")
    }

    private val lambda_1411577977: @Composable RowScope.() -> Unit = @Composable {
        Text("OK")
    }

    private val lambda_1797440379: @Composable RowScope.() -> Unit = @Composable {
        Text("Cancel")
    }

    private val lambda_m2147076385: @Composable () -> Unit = @Composable {
        Text("Shop (chain – branch)")
    }

    private val lambda_m928796768: @Composable () -> Unit = @Composable {
        Text("e.g. Checkers – Brackenfell")
    }

    private val lambda_m913681091: @Composable () -> Unit = @Composable {
        Text("+ New shop")
    }

    // Uses the Icon helper declared in Common.kt, not the Material one
    private val lambda_m543022292: @Composable () -> Unit = @Composable {
        za.co.galbetro.pantry.ui.Icon(Icons.Filled.Remove, "Less")
    }

    private val lambda_m904734315: @Composable () -> Unit = @Composable {
        za.co.galbetro.pantry.ui.Icon(Icons.Filled.Add, "More")
    }

    private val lambda_1852327121: @Composable () -> Unit = @Composable {
        // This is the Material3 Icon from the imports, unlike the two lambdas above.
        Icon(Icons.Filled.Menu, "Menu")
    }

    private val lambda_m1213657324: @Composable () -> Unit = @Composable {
        Text("Never")
    }

    /**
     * Where a field name has m for a leading minus, its getter uses an underscore instead.
     */
    fun `getLambda$_1632476437$app_release`() = lambda_m1632476437

    fun `getLambda$227515503$app_release`() = lambda_227515503

    fun `getLambda$_1185409652$app_release`() = lambda_m1185409652

    fun `getLambda$1650127345$app_release`() = lambda_1650127345

    fun `getLambda$970215114$app_release`() = lambda_970215114

    fun `getLambda$1411577977$app_release`() = lambda_1411577977

    fun `getLambda$1797440379$app_release`() = lambda_1797440379

    fun `getLambda$_2147076385$app_release`() = lambda_m2147076385

    fun `getLambda$_928796768$app_release`() = lambda_m928796768

    fun `getLambda$_913681091$app_release`() = lambda_m913681091

    fun `getLambda$_543022292$app_release`() = lambda_m543022292

    fun `getLambda$_904734315$app_release`() = lambda_m904734315

    fun `getLambda$1852327121$app_release`() = lambda_1852327121

    fun `getLambda$_1213657324$app_release`() = lambda_m1213657324
}
