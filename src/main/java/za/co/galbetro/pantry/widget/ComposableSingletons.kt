/*
 * Holds reusable Glance composable lambdas as fields of one object, so widget layouts can share
 * fixed pieces of UI instead of rebuilding them. The pieces fall into three kinds: root contents
 * that pass snapshot() to SummaryContent, ShoppingListContent or MealsContent; headings and empty
 * rows for lazy lists; and centred two-line placeholder blocks for columns. Each val is set up
 * once with the object, so every caller gets the same lambda instance.
 */
package za.co.galbetro.pantry.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.lazy.LazyItemScope
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.padding
import androidx.glance.text.Text

/**
 * Shared singleton @Composable lambdas used by the widget layouts. (Not named
 * `ComposableSingletons$WidgetsKt`: the Compose compiler gives Widgets.kt's own singletons that name.)
 */
internal object WidgetsSingletons {

    /**
     * snapshot() sits inside the lambda body, so it runs each time the lambda is invoked rather
     * than once when the object is created.
     */
    internal val `lambda$876726999`: @Composable () -> Unit = {
        SummaryContent(snapshot())
    }

    /**
     * The LazyItemScope receiver makes these lambdas lazy-list item bodies. This heading passes
     * only a title, while the later headings also pass a second string.
     */
    internal val `lambda$-175900170`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Use these first")
    }

    /**
     * Shown as a list row, with 4.dp of vertical padding, size 13 and Muted colour, so it reads as
     * secondary text.
     */
    internal val `lambda$2036631135`: @Composable LazyItemScope.() -> Unit = {
        Text("Nothing to buy \uD83C\uDF89",
            modifier = GlanceModifier.padding(vertical = 4.dp),
            style = style(13, color = Muted))
    }

    internal val `lambda$-852664894`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Today's meals", "today")
    }

    /**
     * Goes through Line and WLine so the placeholder is laid out like a normal row, and it carries
     * the same "today" string as its heading.
     */
    internal val `lambda$-1804957795`: @Composable LazyItemScope.() -> Unit = {
        Line(WLine("Nothing planned - tap to plan", "today"))
    }

    internal val `lambda$1643632190`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Vehicle services due", "vehicles")
    }

    internal val `lambda$1250633245`: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("Consumption per day", "meters")
    }

    internal val `lambda$-1667677323`: @Composable () -> Unit = {
        ShoppingListContent(snapshot())
    }

    /**
     * The ColumnScope receiver lets this fill a column: a bold centred line at size 14 over a
     * Muted size-12 hint.
     */
    internal val `lambda$330523147`: @Composable ColumnScope.() -> Unit = {
        Text("Your list is empty \uD83C\uDF89",
            style = style(14, true, center = true))
        Text("Tap to add something",
            style = style(12, color = Muted, center = true))
    }

    internal val `lambda$-147138175`: @Composable () -> Unit = {
        MealsContent(snapshot())
    }

    internal val `lambda$224735616`: @Composable ColumnScope.() -> Unit = {
        Text("Meal plan is part of Premium",
            style = style(13, true, center = true))
        Text("Tap to see recipes",
            style = style(12, color = Muted, center = true))
    }

    internal val `lambda$-407766295`: @Composable ColumnScope.() -> Unit = {
        Text("Nothing planned today \uD83C\uDF7D\uFE0F",
            style = style(14, true, center = true))
        Text("Tap to plan a meal",
            style = style(12, color = Muted, center = true))
    }

    /**
     * Takes no receiver, so it can go in any slot; it draws a single bold size-15 glyph.
     */
    internal val `lambda$1008064400`: @Composable () -> Unit = {
        Text("↻", style = style(15, true))
    }

    internal val `lambda$1809696299`: @Composable ColumnScope.() -> Unit = {
        Text("\uD83C\uDF6F HiveMate",
            style = style(15, true, center = true))
        Text("Tap to sign in",
            style = style(12, color = Muted, center = true))
    }
}
