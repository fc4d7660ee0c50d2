// Stand-in for the app's REST server (tests and local runs only): utility meters — list and detail
// with the figures computed from the entries, create, edit, delete, readings and prepaid purchases,
// photos, and the offline op meter_entry.add.
package stubserver

import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** What was used between two readings; [end] is the later one. */
class Usage(val start: LocalDateTime, val end: LocalDateTime, val amount: Double)

private val byTime = compareBy<MeterEntry>({ it.recordedAt }, { it.id })

/**
 * Usage between consecutive readings. On a prepaid meter a reading is the balance shown, so the
 * usage is the previous balance plus the units bought since, less the new balance.
 */
fun Meter.usages(): List<Usage> {
    val out = mutableListOf<Usage>()
    var last: MeterEntry? = null
    var bought = 0.0
    for (e in entries.sortedWith(byTime)) {
        if (e.type == "purchase") {
            bought += e.value
            continue
        }
        last?.let { out += Usage(it.recordedAt, e.recordedAt, if (mode == "prepaid") it.value + bought - e.value else e.value - it.value) }
        last = e
        bought = 0.0
    }
    return out
}

fun iso(t: LocalDateTime): String = t.atZone(ZoneId.systemDefault()).toInstant().toString()

/** MeterDto (also the dashboard's MeterDayDto): the average per day over the days between readings. */
fun Meter.view(): Map<String, Any?> {
    val usages = usages()
    val days = usages.sumOf { ChronoUnit.DAYS.between(it.start.toLocalDate(), it.end.toLocalDate()) }
    val avg = if (days > 0) usages.sumOf { it.amount } / days else null
    val last = entries.filter { it.type == "reading" }.maxWithOrNull(byTime)
    val purchases = entries.filter { it.type == "purchase" }
    val units = purchases.sumOf { it.value }
    val prepaid = mode == "prepaid"
    val balance = if (prepaid && last != null) last.value + purchases.filter { byTime.compare(it, last) > 0 }.sumOf { it.value } else null
    val costPerUnit = if (prepaid && units > 0) Math.round(purchases.sumOf { it.amountCents ?: 0L } / units) else null
    val price = if (prepaid) costPerUnit else unitPriceCents
    val since = LocalDateTime.now().minusDays(30)
    return mapOf(
        "id" to id.toString(), "name" to name, "utility" to utility, "mode" to mode, "unit" to unit,
        "meter_number" to meterNumber, "reminder_days" to reminderDays, "unit_price_cents" to unitPriceCents,
        "photo_url" to photoUrl,
        "avg_per_day" to avg,
        "last_30_days" to if (usages.isEmpty()) null else usages.filter { it.end.isAfter(since) }.sumOf { it.amount },
        "cost_per_day_cents" to if (avg != null && price != null) Math.round(avg * price) else null,
        "balance" to balance,
        "days_left" to if (balance != null && avg != null && avg > 0) (balance / avg).toInt() else null,
        "cost_per_unit_cents" to costPerUnit,
        "last_reading" to last?.value,
        "last_reading_at" to last?.recordedAt?.let(::iso),
    )
}

fun meterEntryView(e: MeterEntry) = mapOf(
    "id" to e.id.toString(), "type" to e.type, "recorded_at" to iso(e.recordedAt), "value" to e.value,
    "amount_cents" to e.amountCents, "token" to e.token, "note" to e.note, "photo_url" to e.photoUrl,
)

private fun Call.meter(id: String? = params["id"]): Meter =
    home.meters.firstOrNull { it.id.toString() == id } ?: throw ApiError(404, "That meter no longer exists.")

private fun Meter.update(b: Map<String, Any?>) {
    name = b.string("name")?.trim()?.ifEmpty { null } ?: invalid("name", "Give the meter a name.")
    unit = b.string("unit")?.trim()?.ifEmpty { null } ?: invalid("unit", "Choose the unit.")
    mode = b.string("mode")?.takeIf { it in setOf("conventional", "prepaid") } ?: invalid("mode", "The mode must be conventional or prepaid.")
    utility = b.string("utility") ?: utility
    meterNumber = b.string("meter_number")
    reminderDays = b.long("reminder_days")?.toInt()
    unitPriceCents = b.long("unit_price_cents")
}

/** Adds a reading or a purchase once per op_uuid; "recorded_at" is local "yyyy-MM-dd HH:mm:ss". */
private fun Meter.addEntry(store: Store, b: Map<String, Any?>): MeterEntry {
    val uuid = b.string("op_uuid")
    entries.firstOrNull { uuid != null && it.opUuid == uuid }?.let { return it }
    val type = b.string("type")?.takeIf { it in setOf("reading", "purchase") } ?: invalid("type", "The type must be reading or purchase.")
    val value = b.double("value") ?: invalid("value", "Enter the number.")
    val cents = b.long("amount_cents")
    if (type == "purchase" && cents == null) invalid("amount_cents", "Enter what you paid.")
    val at = b.string("recorded_at")?.let { runCatching { LocalDateTime.parse(it.trim().replace(' ', 'T')) }.getOrNull() }
    return MeterEntry(store.nextId(), type, at ?: LocalDateTime.now(), value).apply {
        amountCents = if (type == "purchase") cents else null
        token = b.string("token")
        note = b.string("note")
        opUuid = uuid
        entries += this
    }
}

fun StubServer.metersRoutes() {
    route("GET", "api/v1/meters") { call -> mapOf("data" to call.home.meters.map { it.view() }) }

    route("GET", "api/v1/meters/{id}") { call ->
        val m = call.meter()
        val usages = m.usages()
        val monday = mondayOf(today())
        mapOf(
            "meter" to m.view(),
            "by_month" to usages.groupBy { YearMonth.from(it.end) }.toSortedMap()
                .map { (month, u) -> mapOf("month" to month.toString(), "value" to u.sumOf { it.amount }) },
            // The last 8 weeks, each from its Monday; a usage counts in the week its reading ends.
            "by_week" to if (usages.isEmpty()) emptyList() else (7L downTo 0L).map { monday.minusWeeks(it) }.map { w ->
                mapOf("week" to w.toString(), "value" to usages.filter { !it.end.toLocalDate().isBefore(w) && it.end.toLocalDate().isBefore(w.plusWeeks(1)) }.sumOf { it.amount })
            },
            "entries" to m.entries.sortedWith(byTime.reversed()).map(::meterEntryView),
        )
    }

    route("POST", "api/v1/meters") { call ->
        val m = Meter(store.nextId(), "").apply { update(call.body) }
        call.home.meters += m
        mapOf("meter" to m.view(), "message" to "${m.name} added.")
    }

    route("PUT", "api/v1/meters/{id}") { call ->
        val m = call.meter().apply { update(call.body) }
        mapOf("meter" to m.view(), "message" to "${m.name} saved.")
    }

    route("DELETE", "api/v1/meters/{id}") { call ->
        val m = call.meter()
        call.home.meters -= m
        mapOf("message" to "${m.name} deleted.")
    }

    route("POST", "api/v1/meters/{id}/entries") { call ->
        val e = call.meter().addEntry(store, call.body)
        mapOf("entry" to meterEntryView(e), "message" to if (e.type == "purchase") "Purchase saved." else "Reading saved.")
    }

    route("POST", "api/v1/meters/{id}/photo") { call ->
        val m = call.meter()
        m.photoUrl = savePhoto(call.photo ?: invalid("photo", "Choose a photo."))
        mapOf("photo_url" to m.photoUrl)
    }

    route("POST", "api/v1/meter-entries/{id}/photo") { call ->
        val e = call.home.meters.flatMap { it.entries }.firstOrNull { it.id.toString() == call.param("id") }
            ?: throw ApiError(404, "That entry no longer exists.")
        e.photoUrl = savePhoto(call.photo ?: invalid("photo", "Choose a photo."))
        mapOf("photo_url" to e.photoUrl)
    }

    syncOps["meter_entry.add"] = { call, payload -> call.meter(payload.string("meter_id")).addEntry(store, payload) }
}
