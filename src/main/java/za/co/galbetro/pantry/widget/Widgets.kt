package za.co.galbetro.pantry.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.CheckBox
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextDecoration
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import za.co.galbetro.pantry.MainActivity

/**
 * Content for the three home-screen widgets. Each renders the snapshot kept in
 * the widget's own Glance state, using only plain text and emoji. One box per
 * size: content adapts to the space, and whatever doesn't fit scrolls in a
 * LazyColumn, so a larger cell shows more of the *same* box.
 */

// Brand + neutrals as raw ARGB.
private val Honey = Color(0xFFF5A623)
private val Ink = Color(0xFF2B2118)
internal val Muted = Color(0xFF6B5A45)
private val Cream = Color(0xFFFFF8EC)
private val Red = Color(0xFFB3261E)
// Soft per-stat tints to colour-code the count tiles.
private val TintExpired = Color(0xFFFBE3DF)
private val TintSoon = Color(0xFFFFF3DC)
private val TintLow = Color(0xFFF0E8DA)
private val TintList = Color(0xFFE3F1E7)

/**
 * Null decoration and alignment leave the Glance defaults, and the defaults give 13sp normal Ink
 * text.
 */
internal fun style(size: Int = 13, bold: Boolean = false, color: Color = Ink,
                  strike: Boolean = false, center: Boolean = false) = TextStyle(
    color = ColorProvider(color),
    fontSize = size.sp,
    fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
    textDecoration = if (strike) TextDecoration.LineThrough else null,
    textAlign = if (center) TextAlign.Center else null,
)

/** Tapping opens the app at the given destination. */
private fun open(nav: String): Action = actionStartActivity<MainActivity>(
    actionParametersOf(WidgetKeys.NAV to nav)
)

/**
 * The callback receives the opposite of the current done flag, so it sets the new state rather
 * than toggling blindly. The item is identified by its id.
 */
private fun tick(item: WItem): Action = actionRunCallback<ToggleItemAction>(
    actionParametersOf(
        WidgetKeys.ITEM_ID to item.id,
        WidgetKeys.DONE to !item.done,
    )
)

/**
 * If this widget has never received data, seed it from the offline cache (when
 * there is one) and ask for an immediate refresh, so a new widget doesn't stay blank.
 */
internal suspend fun ensureState(context: Context, id: GlanceId) {
    // A missing SNAPSHOT key is the only sign that this widget never received data. An empty but
    // present snapshot counts as data and skips the seeding.
    val have = getAppWidgetState(context, PreferencesGlanceStateDefinition, id)
        .get(WidgetKeys.SNAPSHOT)
    if (have == null) {
        WidgetRefresher.cachedJson(context)?.let { json ->
            updateAppWidgetState(context, PreferencesGlanceStateDefinition, id) {
                // Only the SNAPSHOT key is written, and any other keys already in this widget's
                // preferences are kept.
                it.toMutablePreferences().apply { set(WidgetKeys.SNAPSHOT, json) }
            }
        }
        // A refresh is requested whenever the snapshot was missing, even after seeding from cache,
        // so cached data is only a placeholder until fresh data arrives. A widget that already has
        // a snapshot is not refreshed here.
        WidgetUpdater.refreshSoon(context, 0L)
    }
}

/** The snapshot stored in this widget's state, or an empty one. */
@Composable
internal fun snapshot(): WidgetSnapshot =
    WidgetRefresher.parse(currentState<Preferences>()[WidgetKeys.SNAPSHOT]) ?: WidgetSnapshot()

/** At-a-glance pantry summary: counts, quick actions and, when tall enough, the details. */
@Composable
internal fun SummaryContent(snap: WidgetSnapshot) {
    // Step with height so the content + buttons fit the cell.
    // stacked = narrow (phone) so wide things go vertical.
    val size = LocalSize.current
    // Below 200dp wide, the tiles wrap into two rows and the pills show only emoji. The same flag
    // drives both, so a 180dp cell gets 2×2 tiles and three emoji pills.
    val stacked = size.width < 200.dp
    Frame {
        if (!snap.signedIn) {
            SignIn()
        } else {
            // Falls back to "HiveMate" when the snapshot has no home name.
            Header("🍯 ${snap.homeName ?: "HiveMate"}", snap, "home")
            Spacer(GlanceModifier.height(6.dp))
            when {
                // Height bands: under 150dp shows tiles only, 150–259dp adds the quick buttons,
                // and 260dp or more adds the details. For example, a 200dp-tall cell gets tiles
                // and buttons but no lists.
                size.height < 150.dp -> {
                    // Tiny cell: just the count tiles.
                    Counts(snap, stacked)
                }
                size.height < 260.dp -> {
                    // Medium: tiles + quick actions, no long lists.
                    Counts(snap, stacked); Spacer(GlanceModifier.height(8.dp)); QuickButtons(stacked)
                }
                else -> {
                    Counts(snap, stacked); Spacer(GlanceModifier.height(8.dp)); QuickButtons(stacked)
                    // defaultWeight gives Details whatever height the header, tiles and buttons
                    // leave. Its LazyColumn then scrolls the overflow instead of pushing content
                    // out of the cell.
                    Spacer(GlanceModifier.height(6.dp)); Details(snap, GlanceModifier.defaultWeight())
                }
            }
        }
    }
}

/** The colour-coded count tiles — two rows on narrow cells. */
@Composable
private fun Counts(s: WidgetSnapshot, stacked: Boolean) {
    if (stacked) {
        Column(GlanceModifier.fillMaxWidth()) {
            Row(GlanceModifier.fillMaxWidth()) {
                // Equal weights split each row evenly between its tiles. "To buy" opens the list
                // and the other tiles open groceries.
                CountTile("Expired", s.expired, TintExpired, "groceries", GlanceModifier.defaultWeight())
                Spacer(GlanceModifier.width(6.dp))
                CountTile("Expiring", s.soon, TintSoon, "groceries", GlanceModifier.defaultWeight())
            }
            Spacer(GlanceModifier.height(6.dp))
            Row(GlanceModifier.fillMaxWidth()) {
                CountTile("Low", s.low, TintLow, "groceries", GlanceModifier.defaultWeight())
                Spacer(GlanceModifier.width(6.dp))
                CountTile("To buy", s.onList, TintList, "list", GlanceModifier.defaultWeight())
            }
        }
    } else {
        Row(GlanceModifier.fillMaxWidth()) {
            CountTile("Expired", s.expired, TintExpired, "groceries", GlanceModifier.defaultWeight())
            Spacer(GlanceModifier.width(6.dp))
            CountTile("Expiring", s.soon, TintSoon, "groceries", GlanceModifier.defaultWeight())
            Spacer(GlanceModifier.width(6.dp))
            CountTile("Low", s.low, TintLow, "groceries", GlanceModifier.defaultWeight())
            Spacer(GlanceModifier.width(6.dp))
            CountTile("To buy", s.onList, TintList, "list", GlanceModifier.defaultWeight())
        }
    }
}

/** A compact, colour-coded stat tile — number big, label small. */
@Composable
private fun CountTile(label: String, count: Int, tint: Color, nav: String, modifier: GlanceModifier) {
    Column(
        // Tinted tile (the coloured box already codes the stat — no emoji).
        modifier = modifier.background(tint).cornerRadius(12.dp)
            .padding(horizontal = 4.dp, vertical = 6.dp)
            .clickable(open(nav)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("$count", style = style(size = 18, bold = true, center = true))
        Text(label, style = style(size = 11, center = true), maxLines = 1)
    }
}

/**
 * One-tap pills that open the app straight at a purchase scan, a use scan or a
 * plain scan. Compact cells show just the emoji.
 */
@Composable
private fun QuickButtons(compact: Boolean) {
    Row(GlanceModifier.fillMaxWidth()) {
        Pill(if (compact) "🛒" else "🛒 Purchase", "scan:purchase", GlanceModifier.defaultWeight())
        Spacer(GlanceModifier.width(6.dp))
        Pill(if (compact) "🍽️" else "🍽️ Use", "scan:consume", GlanceModifier.defaultWeight())
        Spacer(GlanceModifier.width(6.dp))
        Pill(if (compact) "📷" else "📷 Scan", "scan", GlanceModifier.defaultWeight())
    }
}

@Composable
private fun Pill(label: String, nav: String, modifier: GlanceModifier) {
    Box(
        modifier = modifier.background(Honey).cornerRadius(18.dp)
            .padding(vertical = 8.dp)
            .clickable(open(nav)),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, style = style(size = 13, bold = true, center = true), maxLines = 1)
    }
}

/**
 * Everything below the at-a-glance header, kept to one scrollable LazyColumn
 * (so more → scroll, and more space → more of the same box). Optional sections
 * appear only when the snapshot has data for them.
 */
@Composable
private fun Details(s: WidgetSnapshot, modifier: GlanceModifier) {
    // One scrollable column — sections flow top to bottom. Quick-use stays at the top.
    // Only un-ticked items: once an entry is bought/eaten it drops off this list.
    val pending = s.items.filter { !it.done }
    LazyColumn(modifier.fillMaxWidth()) {
        if (s.useFirst.isNotEmpty()) {
            item { SectionTitle("⏰ Use first") }
            // At most three use-first lines are shown. Services and meters below have no cap and
            // rely on scrolling.
            for (line in s.useFirst.take(3)) item { Line(line) }
        }
        // The count suffix is added only when something is pending, for example "Shopping list ·
        // 3".
        item { SectionTitle("Shopping list" + if (pending.isNotEmpty()) " · ${pending.size}" else "", "list") }
        if (pending.isEmpty()) item { Line(WLine("Nothing to buy — you're stocked!", "list")) }
        else {
            // The first few un-ticked items as a checklist; the rest are summarised.
            for (entry in pending.take(5)) item { ItemRow(entry) }
            // Only five pending items are listed and the rest are counted. With 8 pending, this
            // shows 5 rows and "+ 3 more on the list".
            if (pending.size > 5) item { Line(WLine("+ ${pending.size - 5} more on the list", "list")) }
        }
        // A null meals value hides the whole section. An empty list still shows the section with a
        // prompt to plan.
        s.meals?.let { meals ->
            item { SectionTitle("🍲 Today's meals") }
            if (meals.isEmpty()) item { Line(WLine("Nothing planned today — tap to plan", "today")) }
            for (line in meals) item { Line(line) }
        }
        if (s.services.isNotEmpty()) {
            item { SectionTitle("🗓️ Upcoming") }; for (l in s.services) item { Line(l) }
        }
        if (s.meters.isNotEmpty()) {
            item { SectionTitle("📊 Meters") }; for (l in s.meters) item { Line(l) }
        }
        item { Footer(s) }
    }
}

/** One checklist row — tick/untick to mark it bought/eaten (in-line toggle). */
@Composable
private fun ItemRow(item: WItem) {
    // The amount is appended only when present, for example "Milk  ·  2 L".
    val label = item.title + (item.amount?.let { "  ·  $it" } ?: "")
    CheckBox(
        checked = item.done,
        onCheckedChange = tick(item),
        modifier = GlanceModifier.fillMaxWidth(),
        text = label,
        style = style(size = 13, color = if (item.done) Muted else Ink, strike = item.done),
        maxLines = 1,
    )
}

@Composable
private fun Footer(s: WidgetSnapshot) {
    // Only claim "updated" when we really have a timestamp (updatedAt=0 means
    // no sync yet). Offline → say so instead of a fake time.
    val time = if (s.updatedAt > 0L) {
        // Formats in the device's default time zone as 24-hour HH:mm. Date() takes milliseconds
        // since the epoch.
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(s.updatedAt))
    } else "-"
    Text(
        if (s.offline) "Not up to date (last $time)" else "Updated $time",
        modifier = GlanceModifier.padding(top = 6.dp), style = style(size = 10, color = Muted),
    )
}

@Composable
private fun SignIn() {
    // The whole frame is the tap target while signed out, not just the text.
    Column(GlanceModifier.fillMaxSize().clickable(open("home")),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Open HiveMate to sign in")
    }
}

/** A shopping list you can tick off right from the home screen. */
@Composable
internal fun ShoppingListContent(snap: WidgetSnapshot) {
    Frame {
        if (!snap.signedIn) {
            SignIn()
        } else {
            // The header count excludes ticked items, but the list below shows all items. A fully
            // ticked list shows no count yet still renders its struck-through rows.
            val pending = snap.items.count { !it.done }
            Header("🛒 ${snap.listName ?: "Shopping list"}" + if (pending > 0) " · $pending" else "", snap, "list")
            Spacer(GlanceModifier.height(4.dp))
            // Emptiness is tested on all items, not pending ones, so the empty prompt appears only
            // when the list truly has no entries.
            if (snap.items.isEmpty()) {
                Column(GlanceModifier.fillMaxWidth().defaultWeight().clickable(open("list")),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalAlignment = Alignment.CenterHorizontally) { Text("List is empty · tap to add items") }
            } else {
                // One scrollable list — bought/eaten items stay (struck through) so you can
                // see what you got.
                LazyColumn(GlanceModifier.fillMaxWidth().defaultWeight()) {
                    for (entry in snap.items) item { ItemRow(entry) }
                    // The footer is the last lazy item, so it scrolls with the list instead of
                    // staying pinned at the bottom.
                    item { Footer(snap) }
                }
            }
        }
    }
}

/** What's on the menu today. */
@Composable
internal fun MealsContent(snap: WidgetSnapshot) {
    Frame {
        if (!snap.signedIn) {
            SignIn()
        } else {
            Header("🍲 Today's meals", snap, "today")
            Spacer(GlanceModifier.height(4.dp))
            val meals = snap.meals
            when {
                // A null meals value leads to recipes and an empty list leads to today, so the two
                // cases have different empty-state prompts and targets.
                meals == null -> Column(GlanceModifier.fillMaxWidth().defaultWeight().clickable(open("recipes")),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalAlignment = Alignment.CenterHorizontally) { Text("Add recipes to start planning") }
                meals.isEmpty() -> Column(GlanceModifier.fillMaxWidth().defaultWeight().clickable(open("today")),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalAlignment = Alignment.CenterHorizontally) { Text("Nothing planned for today · tap to plan") }
                else -> LazyColumn(GlanceModifier.fillMaxWidth().defaultWeight()) {
                    // Every meal line opens "today" whatever its own nav value, whereas Line() in
                    // the summary follows line.nav.
                    for (line in meals) item {
                        Text(
                            line.text,
                            modifier = GlanceModifier.fillMaxWidth()
                                .padding(vertical = 5.dp)
                                .clickable(open("today")),
                            style = style(size = 14),
                            maxLines = 2,
                        )
                    }
                    item { Footer(snap) }
                }
            }
        }
    }
}

// --- Shared building blocks --------------------------------------------------

@Composable
private fun Frame(content: @Composable ColumnScope.() -> Unit) {
    // The padding sits inside the cream rounded background, so all content is inset 10dp from the
    // widget edge.
    Column(
        modifier = GlanceModifier.fillMaxSize().background(Cream)
            .cornerRadius(20.dp).padding(10.dp),
        content = content,
    )
}

@Composable
private fun Header(title: String, s: WidgetSnapshot, nav: String) {
    Row(GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Tapping the title opens the section (Shopping title → list) instead of the refresh button.
        Text(title, modifier = GlanceModifier.defaultWeight().clickable(open(nav)), style = style(size = 14, bold = true), maxLines = 1)
        // The title carries the weight, so when "offline" appears the title is truncated to one
        // line and the refresh button keeps its size.
        if (s.offline) Text("offline ", style = style(size = 11, color = Muted))
        Box(
            modifier = GlanceModifier.background(Honey).cornerRadius(14.dp)
                .padding(horizontal = 10.dp, vertical = 2.dp)
                .clickable(actionRunCallback<RefreshAction>(actionParametersOf())),
            contentAlignment = Alignment.Center,
        ) { Text("↻", style = style(size = 14, bold = true, center = true)) }
    }
}

@Composable
internal fun SectionTitle(text: String, nav: String? = null) {
    Text(
        text,
        modifier = GlanceModifier.fillMaxWidth().padding(top = 8.dp, bottom = 2.dp)
            .let { if (nav != null) it.clickable(open(nav)) else it },
        style = style(size = 12, bold = true, color = Muted),
    )
}

@Composable
internal fun Line(line: WLine) {
    Text(
        (if (line.warn) "● " else "") + line.text,
        modifier = GlanceModifier.fillMaxWidth().padding(vertical = 3.dp)
            .clickable(open(line.nav)),
        style = style(size = 13, color = if (line.warn) Red else Ink),
        maxLines = 1,
    )
}
