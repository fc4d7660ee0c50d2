/*
 * Connects ShoppingListWidget to the launcher, and calls WidgetUpdater when the first such widget
 * is placed and again when the last is removed.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class ShoppingListWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = ShoppingListWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        WidgetUpdater.widgetAdded(context)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        WidgetUpdater.widgetRemoved(context)
    }
}
