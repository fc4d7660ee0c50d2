/*
 * Calls WidgetUpdater.widgetAdded when the first summary widget is placed and widgetRemoved when
 * the last one goes. Each call comes after the base receiver has handled the event.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** Home-screen summary widget receiver. */
class SummaryWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = SummaryWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        WidgetUpdater.widgetAdded(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        WidgetUpdater.widgetRemoved(context)
    }
}
