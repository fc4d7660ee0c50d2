/*
 * Home-screen widget that first calls ensureState with its id, then renders MealsContent from
 * snapshot(), using preference-backed Glance state and the widget's exact size.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.state.PreferencesGlanceStateDefinition

class MealsWidget : GlanceAppWidget() {
    override val sizeMode = SizeMode.Exact
    override val stateDefinition = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // ensureState is awaited before provideContent, so whatever it sets up is done before the
        // content first calls snapshot().
        ensureState(context, id)
        provideContent { MealsContent(snapshot()) }
    }
}
