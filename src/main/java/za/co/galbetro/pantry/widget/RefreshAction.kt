/*
 * Handles a tap in a widget by asking WidgetRefresher to reload. The tapped widget's id and the
 * action parameters are not used.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

/** Refreshes the widget data when tapped. */
class RefreshAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        WidgetRefresher.refresh(context)
    }
}
