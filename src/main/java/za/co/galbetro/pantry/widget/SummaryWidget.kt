/*
 * Draws the summary widget from Preferences-backed state, and composes one layout for each of four
 * size breakpoints.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.state.PreferencesGlanceStateDefinition

class SummaryWidget : GlanceAppWidget() {
    // Breakpoints for the responsive layouts
    companion object {
        private val SMALL = DpSize(110.dp, 80.dp)
        private val WIDE = DpSize(240.dp, 80.dp)
        private val MEDIUM = DpSize(240.dp, 170.dp)
        private val LARGE = DpSize(240.dp, 280.dp)
    }

    /**
     * Glance composes SummaryContent once for each of these sizes, and the launcher shows the
     * largest one that fits. For example, a 250×200dp cell fits SMALL, WIDE and MEDIUM but not
     * LARGE, which is 280dp tall, so MEDIUM is shown.
     */
    override val sizeMode = SizeMode.Responsive(setOf(SMALL, WIDE, MEDIUM, LARGE))

    override val stateDefinition = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        ensureState(context, id)
        provideContent { SummaryContent(snapshot()) }
    }
}
