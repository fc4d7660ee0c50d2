/*
 * Connects MealsWidget to the launcher, and calls WidgetUpdater when the first meals widget is
 * placed and again when the last one is removed.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class MealsWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = MealsWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        WidgetUpdater.widgetAdded(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        WidgetUpdater.widgetRemoved(context)
    }
}
