/*
 * Builds a widget snapshot from the signed-in home's API data, stores it as JSON in shared
 * preferences, and copies the same JSON into the Glance state of each placed summary,
 * shopping-list and meals widget before redrawing them. refresh chooses a signed-out snapshot, a
 * freshly built one, or the cached one flagged offline, then passes the result to save. cached and
 * cachedJson read the stored JSON back, and parse turns missing or unreadable JSON into null so
 * cached can fall back to a default snapshot.
 */
package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.google.gson.Gson
import java.util.Locale
import za.co.galbetro.pantry.PantryApp

/** Builds a fresh [WidgetSnapshot], caches it, and pushes it to placed widgets. */
object WidgetRefresher {

    /**
     * The preferences file name and the "snapshot" key are shared by cached, cachedJson and save,
     * so changing either leaves earlier stored snapshots unread.
     */
    private const val PREFS = "hivemate_widget"
    private val gson = Gson()

    /**
     * Returns null both for null input and for JSON Gson cannot parse, so callers cannot tell a
     * missing cache from a corrupt one.
     */
    fun parse(json: String?): WidgetSnapshot? =
        json?.let { runCatching { gson.fromJson(it, WidgetSnapshot::class.java) }.getOrNull() }

    fun cached(context: Context): WidgetSnapshot {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return parse(p.getString("snapshot", null)) ?: WidgetSnapshot()
    }

    fun cachedJson(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("snapshot", null)

    /** Fetch from the API (if signed in) and save. Falls back to cache on error. */
    suspend fun refresh(context: Context) {
        val app = (context.applicationContext as PantryApp)
        // No API call is made when signed out or when no home is selected.
        val snapshot = if (!app.session.isSignedIn || app.session.currentHomeId == null) {
            WidgetSnapshot(signedIn = false)
        } else try {
            build(app)
        } catch (e: Exception) {
            // On any failure the last cached snapshot is kept but flagged offline; with no cache
            // this is a default snapshot marked offline.
            cached(context).copy(offline = true)
        }
        save(context, snapshot)
    }

    // The dashboard is required; home name and lists fall back to empty on failure.
    private suspend fun build(app: PantryApp): WidgetSnapshot {
        val api = app.apiClient.api

        // Unlike the two calls below, a dashboard failure is not caught here and propagates to the
        // catch in refresh.
        val d = api.dashboard()
        val homeName = runCatching { api.currentHome().home?.name }.getOrNull()
        val lists = runCatching { api.lists().data ?: emptyList() }.getOrDefault(emptyList())

        // Uses the list matching the dashboard's default id, else the first list, else none (empty
        // items, null name).
        val list = lists.firstOrNull { it.id == d.defaultListId } ?: lists.firstOrNull()
        val counts = d.counts
        val listItems = (list?.items ?: emptyList()).map {
            WItem(it.id, it.title ?: "Item", it.amountLabel, it.done == true)
        }.sortedBy { it.done }   // unticked first
        return WidgetSnapshot(
            signedIn = true,
            homeName = homeName,
            updatedAt = System.currentTimeMillis(),
            expired = counts?.expired ?: 0,
            soon = counts?.soon ?: 0,
            low = counts?.belowMin ?: 0,
            onList = listItems.count { !it.done },
            useFirst = (d.expiring ?: emptyList()).take(5).map {
                // Null parts are dropped, so a name "Milk" with label "2 days" gives "Milk · 2
                // days". The flag is set only when expiry is exactly "expired".
                WLine(listOfNotNull(it.name, it.expiryLabel).joinToString(" · "), "groceries", it.expiry == "expired")
            },
            listName = list?.name,
            items = listItems,
            services = (d.services ?: emptyList()).map {
                // A blank remaining value is dropped like a null one.
                WLine(listOfNotNull(it.vehicle, it.item, it.remaining?.takeIf { r -> r.isNotBlank() }).joinToString(" · "),
                    it.vehicleId?.let { vid -> "vehicle:$vid" } ?: "vehicles", it.status == "due")
            },
            meters = (d.meters ?: emptyList()).map {
                val detail = buildList {
                    it.avgPerDay?.let { a -> add("${num(a)} ${it.unit ?: ""}/day".trim()) }
                    it.costPerDayCents?.let { c -> add("~R${"%.2f".format(Locale.US, c / 100.0)}/day") }
                    it.daysLeft?.let { dl -> add("$dl days left") }
                }
                // Flagged at 3 or fewer days left, and a missing daysLeft counts as 99 so it never
                // flags. A cost of 1250 cents shows as "~R12.50/day".
                WLine(listOf(it.name ?: "Meter").plus(detail).joinToString(" · "),
                    "meter:${it.id}", (it.daysLeft ?: 99) <= 3)
            },
            meals = d.todayMeals?.map {
                val e = mealEmoji(it.meal)
                // meals stays null when todayMeals is null, whereas the other lists become empty.
                WLine(listOfNotNull("$e ${it.mealLabel ?: it.meal.orEmpty()}", it.title).joinToString(" · ") +
                    if (it.cooked == true) " ✓" else "", "today")
            },
        )
    }

    private fun mealEmoji(meal: String?): String = when (meal) {
        "breakfast" -> "🍳"; "lunch" -> "🥪"; "snack" -> "🍿"; else -> "🍽️"
    }

    /**
     * Values of 100 or more are truncated to whole numbers (123.7 gives "123"), and smaller ones
     * get one decimal (4.56 gives "4.6").
     */
    private fun num(v: Double): String =
        if (v >= 100) v.toLong().toString() else String.format(Locale.US, "%.1f", v)

    /** Persist and update any placed widgets. */
    suspend fun save(context: Context, snap: WidgetSnapshot) {
        val json = gson.toJson(snap)
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("snapshot", json).apply()

        val manager = GlanceAppWidgetManager(context)
        for (widget in listOf(SummaryWidget(), ShoppingListWidget(), MealsWidget())) {
            for (id in manager.getGlanceIds(widget::class.java)) {
                // The JSON goes into each widget's own Glance state before update, so the redraw
                // reads the new snapshot.
                updateAppWidgetState(context, PreferencesGlanceStateDefinition, id) { prefs ->
                    prefs.toMutablePreferences().apply { this[WidgetKeys.SNAPSHOT] = json }
                }
                widget.update(context, id)
            }
        }
    }
}
