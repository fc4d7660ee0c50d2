/*
 * Checks the home-screen widget path under Robolectric. WidgetRefresher.refresh writes a
 * WidgetSnapshot that cached reads back. The Glance content composables draw that snapshot, and
 * the draw helper turns their RemoteViews into a list of texts. ToggleItemAction ticks a list
 * item, either at once or into the offline queue. An activity intent carrying WidgetKeys.NAV_EXTRA
 * opens a page. The widget tests read the snapshot only after refresh has run, since the drawn
 * content takes it as its input.
 */
package za.co.galbetro.pantry

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.ExperimentalGlanceRemoteViewsApi
import androidx.glance.appwidget.GlanceRemoteViews
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.galbetro.pantry.widget.ShoppingListContent
import za.co.galbetro.pantry.widget.SummaryContent
import za.co.galbetro.pantry.widget.ToggleItemAction
import za.co.galbetro.pantry.widget.WidgetKeys
import za.co.galbetro.pantry.widget.WidgetRefresher
import za.co.galbetro.pantry.widget.WidgetSnapshot

/** The home-screen widgets: the snapshot they show, what they draw, ticking, opening the app. */
@OptIn(ExperimentalGlanceRemoteViewsApi::class)
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Property initialisers run in declaration order, so this must stay below compose, which it is
     * built from.
     */
    private val s = StandIn(compose)

    /**
     * JUnit runs this after every test, including ones that fail.
     */
    @After fun tearDown() = s.stop()

    /** Draws widget content as the launcher would (RemoteViews) and returns its texts. */
    private fun draw(size: DpSize, content: @androidx.compose.runtime.Composable () -> Unit): List<String> = runBlocking {
        // Composes the content off-screen at the given size into RemoteViews, the form a launcher
        // receives instead of a live composition.
        val views = GlanceRemoteViews().compose(s.app, size) { content() }.remoteViews
        // Applying the RemoteViews inflates a real view tree under a FrameLayout parent, which is
        // what lets the helper read the TextViews back.
        val root = views.apply(s.app, FrameLayout(s.app))
        // Walks depth first in child order, so texts come out in tree order; images and other
        // non-text leaves add nothing.
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        texts(root)
    }

    @Test
    fun aRefreshWritesTheSnapshotTheWidgetsDraw() {
        s.signedIn()
        runBlocking { WidgetRefresher.refresh(s.app) }
        val snap: WidgetSnapshot = WidgetRefresher.cached(s.app)
        assertTrue(snap.signedIn)
        assertEquals("Nkosi home", snap.homeName)
        // The order is expired, soon, low, onList, and the summary drawn below must show exactly
        // these numbers: 1 Expired, 2 Expiring, 1 Low, 2 To buy.
        assertEquals(listOf(1, 2, 1, 2), listOf(snap.expired, snap.soon, snap.low, snap.onList))
        assertEquals("Groceries", snap.listName)
        assertEquals(3, snap.items.size)

        val summary = draw(DpSize(240.dp, 200.dp)) { SummaryContent(snap) }
        // The first ten texts are the header (emoji plus home name, then the refresh glyph),
        // followed by each count before its label, in the snapshot's field order.
        assertEquals(listOf("🍯 Nkosi home", "↻", "1", "Expired", "2", "Expiring", "1", "Low", "2", "To buy"), summary.take(10))
        assertTrue("🛒 Purchase" in summary)
        // The heading count is 2, matching onList, not items.size, which is 3.
        assertEquals("🛒 Groceries · 2", draw(DpSize(240.dp, 300.dp)) { ShoppingListContent(snap) }.first())
        // Signed out, the widgets ask to sign in.
        assertTrue(draw(DpSize(240.dp, 200.dp)) { SummaryContent(WidgetSnapshot()) }.any { it.endsWith("to sign in") })
    }

    @Test
    fun tickingAnItemSendsItOrQueuesItWithoutAConnection() = runBlocking {
        s.signedIn()
        WidgetRefresher.refresh(s.app)
        // Destructuring takes the first two unticked items and throws if fewer than two exist.
        val (first, second) = s.home.defaultList()!!.items.filter { !it.done }
        // Any GlanceId serves here, because the action is invoked directly rather than through a
        // placed widget.
        val widget = object : GlanceId {}
        ToggleItemAction().onAction(s.app, widget, actionParametersOf(WidgetKeys.ITEM_ID to first.id.toString(), WidgetKeys.DONE to true))
        // While the server is reachable, the tick lands on the very item object read from the
        // home, and onList drops from 2 to 1.
        assertTrue(first.done)
        assertEquals(1, WidgetRefresher.cached(s.app).onList)

        // With reachability off, the next tick must go to the offline queue instead.
        s.server.reachable = false
        ToggleItemAction().onAction(s.app, widget, actionParametersOf(WidgetKeys.ITEM_ID to second.id.toString(), WidgetKeys.DONE to true))
        // single() also fails the test unless exactly one op was queued.
        val op = s.app.offlineQueue.ops.value.single()
        assertEquals("list.update", op.type)
        // These are the keys ListsRoutes' list.update op reads: item_id as a string and done as a
        // boolean.
        assertEquals(mapOf("item_id" to second.id.toString(), "done" to true), op.payload)
        // The cached count already falls to 0, while the item in the home stays unticked because
        // no request reached it.
        assertEquals(0, WidgetRefresher.cached(s.app).onList)
        assertFalse(second.done)
    }

    @Test
    fun aTapWithARouteOpensThatPage() {
        s.signedIn()
        // Closed first, so the texts waited on below can only come from the launch carrying the
        // route extra.
        s.scenario!!.close()
        // The value "list" selects the shopping list page; the two texts awaited belong to that
        // page.
        s.launch(Intent(s.app, MainActivity::class.java).putExtra(WidgetKeys.NAV_EXTRA, "list"))
        s.waitFor("Add items — type one or more")
        s.waitFor("Dish soap")
    }
}
