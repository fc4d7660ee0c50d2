// Stand-in for the app's REST server (tests and local runs only): vehicles with their fill-ups
// (full-to-full km/L), SARS logbook trips, events and service reminders, and their offline ops.
package stubserver

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

fun StubServer.vehiclesRoutes() {
    route("GET", "api/v1/vehicles") { call ->
        val home = call.home
        mapOf(
            "data" to home.vehicles.map { vehicleView(it) },
            "fuel_types" to store.fuelTypes,
            "kinds" to store.vehicleKinds,
            "reminder_templates" to store.reminderTemplates,
            "can_manage" to call.isManager,
        )
    }

    route("GET", "api/v1/vehicles/{id}") { call -> detailView(vehicle(call)) }

    // Creating a vehicle also turns its ticked reminders into service items.
    route("POST", "api/v1/vehicles") { call ->
        val v = Vehicle(store.nextId(), "")
        setVehicle(v, call.body)
        for (r in call.body.objs("reminders")) v.items += setItem(ServiceItem(store.nextId(), "", 0, today()), r, v)
        call.home.vehicles += v
        mapOf("vehicle" to vehicleView(v), "message" to "${v.name} added.")
    }

    route("PUT", "api/v1/vehicles/{id}") { call ->
        val v = vehicle(call)
        setVehicle(v, call.body)
        mapOf("vehicle" to vehicleView(v), "message" to "${v.name} saved.")
    }

    route("DELETE", "api/v1/vehicles/{id}") { call ->
        val v = vehicle(call)
        call.home.vehicles.remove(v)
        mapOf("message" to "${v.name} deleted.")
    }

    route("POST", "api/v1/vehicles/{id}/photo") { call ->
        val v = vehicle(call)
        v.photoUrl = savePhoto(call.photo ?: throw ApiError(422, "Choose a photo."))
        mapOf("photo_url" to v.photoUrl)
    }

    route("POST", "api/v1/vehicles/{id}/fuel") { call -> addFuel(call.home, vehicle(call), call.body) }
    route("POST", "api/v1/vehicles/{id}/trips") { call -> addTrip(call.home, vehicle(call), call.body) }
    route("POST", "api/v1/vehicles/{id}/events") { call -> addEvent(call.home, vehicle(call), call.body) }

    route("POST", "api/v1/vehicles/{id}/service-items") { call ->
        val v = vehicle(call)
        val item = setItem(ServiceItem(store.nextId(), "", 0, today()), call.body, v)
        v.items += item
        mapOf("item" to itemView(v, item), "message" to "Reminder added.")
    }

    route("PUT", "api/v1/service-items/{id}") { call ->
        val (v, item) = serviceItem(call.home, call.id())
        setItem(item, call.body, v)
        mapOf("item" to itemView(v, item), "message" to "Reminder saved.")
    }

    route("DELETE", "api/v1/service-items/{id}") { call ->
        val (v, item) = serviceItem(call.home, call.id())
        v.items.remove(item)
        mapOf("message" to "Reminder removed.")
    }

    route("POST", "api/v1/service-items/{id}/done") { call ->
        val (v, item) = serviceItem(call.home, call.id())
        done(v, item, call.body)
    }

    // Queued entries name their vehicle in the payload.
    syncOps["fuel.add"] = { call, p -> addFuel(call.home, payloadVehicle(call.home, p), p) }
    syncOps["trip.add"] = { call, p -> addTrip(call.home, payloadVehicle(call.home, p), p) }
    syncOps["vehicle_event.add"] = { call, p -> addEvent(call.home, payloadVehicle(call.home, p), p) }
    syncOps["service_item.done"] = { call, p ->
        val v = payloadVehicle(call.home, p)
        done(v, v.items.firstOrNull { it.id == p.long("item_id") } ?: throw ApiError(422, "That reminder no longer exists."), p)
    }
}

/** The dashboard's "services": reminders of the home's vehicles that are due soon or due. */
fun Home.servicesDue(): List<Map<String, Any?>> = vehicles.flatMap { v ->
    v.items.map { v.due(it) to it }.filter { it.first.status != "ok" }.map { (d, item) ->
        mapOf("vehicle_id" to v.id.toString(), "vehicle" to v.name, "item" to item.name, "status" to d.status, "remaining" to d.label)
    }
}

private fun vehicle(call: Call): Vehicle =
    call.home.vehicles.firstOrNull { it.id == call.id() } ?: throw ApiError(404, "That vehicle no longer exists.")

private fun payloadVehicle(home: Home, p: Map<String, Any?>): Vehicle =
    home.vehicles.firstOrNull { it.id == p.long("vehicle_id") } ?: throw ApiError(422, "That vehicle no longer exists.")

private fun serviceItem(home: Home, id: Long?): Pair<Vehicle, ServiceItem> = home.vehicles.firstNotNullOfOrNull { v ->
    v.items.firstOrNull { it.id == id }?.let { v to it }
} ?: throw ApiError(404, "That reminder no longer exists.")

private fun date(b: Map<String, Any?>, key: String): LocalDate? = runCatching { LocalDate.parse(b.string(key)) }.getOrNull()

private fun setVehicle(v: Vehicle, b: Map<String, Any?>) {
    val name = b.string("name")?.trim().orEmpty()
    if (name.isEmpty()) invalid("name", "Give the vehicle a name.")
    v.name = name
    v.kind = b.string("kind") ?: v.kind
    v.make = b.string("make")
    v.model = b.string("model")
    v.year = b.long("year")?.toInt()
    v.registration = b.string("registration")
    v.fuelType = b.string("fuel_type")
    v.odometerKm = b.long("odometer_km") ?: v.odometerKm
    v.tankLitres = b.double("tank_litres")
}

/** Blank last-done values start the reminder now: at the vehicle's odometer, today. */
private fun setItem(item: ServiceItem, b: Map<String, Any?>, v: Vehicle): ServiceItem {
    val name = b.string("name")?.trim().orEmpty()
    if (name.isEmpty()) invalid("name", "Give the reminder a name.")
    if (b.long("interval_km") == null && b.long("interval_months") == null) {
        invalid("interval_km", "Fill in every how many km, or every how many months (or both).")
    }
    item.name = name
    item.intervalKm = b.long("interval_km")
    item.intervalMonths = b.long("interval_months")?.toInt()
    item.warningPct = b.long("warning_pct")?.toInt() ?: item.warningPct
    item.lastDoneKm = b.long("last_done_km") ?: v.odometer()
    item.lastDoneDate = date(b, "last_done_date") ?: today()
    return item
}

private fun done(v: Vehicle, item: ServiceItem, b: Map<String, Any?>): Map<String, Any?> {
    item.lastDoneKm = b.long("odometer_km") ?: v.odometer()
    item.lastDoneDate = today()
    return mapOf("message" to "${item.name} marked done.")
}

/**
 * An entry whose op_uuid was applied before (it reached the server online, then came again from
 * the offline queue) is not added twice.
 */
private fun Home.seen(b: Map<String, Any?>): Boolean = b.string("op_uuid")?.let { !appliedOps.add(it) } ?: false

private fun StubServer.addFuel(home: Home, v: Vehicle, b: Map<String, Any?>): Map<String, Any?> {
    val odo = b.long("odometer_km")
    val litres = b.double("litres")
    val total = b.long("total_cents")
    if (odo == null || litres == null || litres <= 0 || total == null) invalid("litres", "Enter the odometer, litres and the total paid.")
    if (home.seen(b)) return mapOf("message" to "Already saved.")
    v.fills += Fill(store.nextId(), date(b, "date") ?: today(), odo, litres, total).apply {
        fuelType = b.string("fuel_type") ?: v.fuelType
        fullTank = b.bool("full_tank") ?: true
        station = b.string("station")
        oilLitres = b.double("oil_litres")
        oilCents = b.long("oil_cents")
        tyresChecked = b.bool("tyres_checked") == true
        tyreNote = b.string("tyre_note")
    }
    return mapOf("message" to "Fill-up saved.")
}

private fun StubServer.addTrip(home: Home, v: Vehicle, b: Map<String, Any?>): Map<String, Any?> {
    val start = b.long("odo_start")
    val end = b.long("odo_end")
    if (start == null || end == null || end < start) invalid("odo_end", "End km must be the same as or more than start km.")
    if (home.seen(b)) return mapOf("message" to "Already saved.")
    v.trips += Trip(store.nextId(), date(b, "date") ?: today(), start, end, b.bool("business") == true).apply {
        fromPlace = b.string("from_place")
        toPlace = b.string("to_place")
        reason = b.string("reason")
    }
    return mapOf("message" to "Trip of ${end - start} km saved.")
}

private fun StubServer.addEvent(home: Home, v: Vehicle, b: Map<String, Any?>): Map<String, Any?> {
    if (home.seen(b)) return mapOf("message" to "Already saved.")
    v.events += VehicleEvent(store.nextId(), b.string("type") ?: "other", date(b, "date") ?: today()).apply {
        odometerKm = b.long("odometer_km")
        quantity = b.double("quantity")
        costCents = b.long("cost_cents")
        provider = b.string("provider")
        note = b.string("note")
    }
    return mapOf("message" to "Saved.")
}

/** The odometer follows the newest entry: the highest reading the vehicle or any entry holds. */
private fun Vehicle.odometer(): Long =
    (listOf(odometerKm) + fills.map { it.odometerKm } + trips.map { it.odoEnd } + events.mapNotNull { it.odometerKm }).max()

private class Due(val usedPct: Int, val status: String, val label: String)

/**
 * Due at last done + interval km and/or + interval months; used % is the larger share of the
 * two; "soon" within the warning %, "due" at 100 % or more.
 */
private fun Vehicle.due(item: ServiceItem): Due {
    val odo = odometer()
    val dueDate = item.intervalMonths?.let { item.lastDoneDate.plusMonths(it.toLong()) }
    val kmShare = item.intervalKm?.let { (odo - item.lastDoneKm).toDouble() / it }
    val timeShare = dueDate?.let {
        ChronoUnit.DAYS.between(item.lastDoneDate, today()).toDouble() / ChronoUnit.DAYS.between(item.lastDoneDate, it).coerceAtLeast(1)
    }
    val used = (maxOf(kmShare ?: 0.0, timeShare ?: 0.0) * 100).roundToInt()
    val status = when {
        used >= 100 -> "due"
        used >= 100 - item.warningPct -> "soon"
        else -> "ok"
    }
    val left = listOfNotNull(
        item.intervalKm?.let { item.lastDoneKm + it - odo }?.let { it to "${km(abs(it))} km" },
        dueDate?.let { ChronoUnit.DAYS.between(today(), it) }?.let { it to span(abs(it)) },
    )
    val label = if (left.all { it.first >= 0 }) left.joinToString(" / ") { it.second } + " left"
        else "Overdue by " + left.filter { it.first < 0 }.joinToString(" / ") { it.second }
    return Due(used, status, label)
}

/** 1200 → "1 200". */
private fun km(n: Long) = "%,d".format(Locale.US, n).replace(',', ' ')

private fun span(days: Long) = when {
    days >= 60 -> "${days / 30} months"
    days >= 30 -> "1 month"
    days == 1L -> "1 day"
    else -> "$days days"
}

private fun round2(x: Double) = Math.round(x * 100) / 100.0

private fun StubServer.vehicleView(v: Vehicle) = mapOf(
    "id" to v.id.toString(),
    "name" to v.name,
    "kind" to v.kind,
    "emoji" to store.vehicleKinds.firstOrNull { it.key == v.kind }?.emoji,
    "make" to v.make,
    "model" to v.model,
    "year" to v.year,
    "registration" to v.registration,
    "fuel_type" to v.fuelType,
    "fuel_label" to store.fuelTypes.firstOrNull { it.key == v.fuelType }?.label,
    "odometer_km" to v.odometer(),
    "archived" to false,
    // The worst status of its reminders.
    "service_status" to v.items.map { v.due(it).status }.maxByOrNull { listOf("ok", "soon", "due").indexOf(it) },
    "photo_url" to v.photoUrl,
    "tank_litres" to v.tankLitres,
)

private fun itemView(v: Vehicle, item: ServiceItem): Map<String, Any?> {
    val d = v.due(item)
    return mapOf(
        "id" to item.id.toString(),
        "name" to item.name,
        "interval_km" to item.intervalKm,
        "interval_months" to item.intervalMonths,
        "warning_pct" to item.warningPct,
        "last_done_km" to item.lastDoneKm,
        "last_done_date" to item.lastDoneDate.toString(),
        "status" to d.status,
        "used_pct" to d.usedPct,
        "remaining_label" to d.label,
    )
}

private fun StubServer.detailView(v: Vehicle): Map<String, Any?> {
    // Full-to-full: at each full fill, the km since the previous full fill over the litres added
    // since then, partial fills included.
    val kmPerL = mutableMapOf<Long, Double>()
    var segmentKm = 0L
    var segmentLitres = 0.0
    var lastFull: Fill? = null
    var litres = 0.0
    for (f in v.fills.sortedWith(compareBy({ it.odometerKm }, { it.date }))) {
        litres += f.litres
        if (!f.fullTank) continue
        val prev = lastFull
        if (prev != null && f.odometerKm > prev.odometerKm) {
            kmPerL[f.id] = (f.odometerKm - prev.odometerKm) / litres
            segmentKm += f.odometerKm - prev.odometerKm
            segmentLitres += litres
        }
        lastFull = f
        litres = 0.0
    }
    val fills = v.fills.sortedWith(compareBy<Fill>({ it.date }, { it.odometerKm }).reversed())
    val avg = if (segmentLitres > 0) segmentKm / segmentLitres else null
    // The SA tax year runs from 1 March to the end of February and is named by the year it ends.
    val t = today()
    val from = LocalDate.of(if (t.monthValue >= 3) t.year else t.year - 1, 3, 1)
    val year = v.trips.filter { !it.date.isBefore(from) && it.date.isBefore(from.plusYears(1)) }
    val totalKm = year.sumOf { it.odoEnd - it.odoStart }
    val businessKm = year.filter { it.business }.sumOf { it.odoEnd - it.odoStart }
    return mapOf(
        "vehicle" to vehicleView(v),
        "summary" to mapOf(
            "km_per_l" to avg?.let { round2(it) },
            "l_per_100" to avg?.let { round2(100 / it) },
            "last_km_per_l" to fills.firstNotNullOfOrNull { kmPerL[it.id] }?.let { round2(it) },
            "fills" to fills.size,
            "litres" to round2(fills.sumOf { it.litres }),
            "spent_cents" to fills.sumOf { it.totalCents },
        ),
        "logbook" to mapOf(
            "tax_year" to from.year + 1,
            "total_km" to totalKm,
            "business_km" to businessKm,
            "business_pct" to if (totalKm > 0) Math.round(businessKm * 1000.0 / totalKm) / 10.0 else 0.0,
        ),
        "service_items" to v.items.map { itemView(v, it) },
        "fuel" to fills.map { f ->
            mapOf(
                "id" to f.id.toString(),
                "date" to f.date.toString(),
                "odometer_km" to f.odometerKm,
                "fuel_type" to f.fuelType,
                "litres" to f.litres,
                "total_cents" to f.totalCents,
                "price_per_litre_cents" to Math.round(f.totalCents / f.litres),
                "full_tank" to f.fullTank,
                "station" to f.station,
                "oil_litres" to f.oilLitres,
                "oil_cents" to f.oilCents,
                "tyres_checked" to f.tyresChecked,
                "tyre_note" to f.tyreNote,
                "km_per_l" to kmPerL[f.id]?.let { round2(it) },
                "l_per_100" to kmPerL[f.id]?.let { round2(100 / it) },
            )
        },
        "trips" to v.trips.sortedWith(compareBy<Trip>({ it.date }, { it.odoEnd }).reversed()).map { trip ->
            mapOf(
                "id" to trip.id.toString(),
                "date" to trip.date.toString(),
                "odo_start" to trip.odoStart,
                "odo_end" to trip.odoEnd,
                "distance" to trip.odoEnd - trip.odoStart,
                "business" to trip.business,
                "from_place" to trip.fromPlace,
                "to_place" to trip.toPlace,
                "reason" to trip.reason,
            )
        },
        "events" to v.events.sortedByDescending { it.date }.map { e ->
            mapOf(
                "id" to e.id.toString(),
                "type" to e.type,
                "date" to e.date.toString(),
                "odometer_km" to e.odometerKm,
                "quantity" to e.quantity,
                "cost_cents" to e.costCents,
                "provider" to e.provider,
                "note" to e.note,
            )
        },
        "stations" to fills.mapNotNull { it.station }.distinct(),
        "last_trip_end" to v.trips.maxOfOrNull { it.odoEnd },
    )
}
