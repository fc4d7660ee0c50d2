/*
 * Shows the shopping list from Preferences-backed widget state and recomposes for each exact size
 * the launcher reports.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.state.PreferencesGlanceStateDefinition

class ShoppingListWidget : GlanceAppWidget() {

    override val sizeMode = SizeMode.Exact

    override val stateDefinition = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // This call is awaited, so it finishes before the content is composed.
        ensureState(context, id)
        provideContent { ShoppingListContent(snapshot()) }
    }
}
