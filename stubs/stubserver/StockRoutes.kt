// Stand-in for the app's REST server (tests and local runs only): the stock list and its filters, a
// product's detail, edit and photo, and the stock actions (purchase, consume, open, undo), online
// and as queued sync ops through the same code.
package stubserver

import java.time.LocalDate
import java.time.format.DateTimeParseException

fun StubServer.stockRoutes() {
    route("GET", "api/v1/stock") { call ->
        val home = call.home
        val search = call.query["search"]?.trim().orEmpty()
        val status = call.query["status"]?.ifBlank { null }
        val all = call.query["all"] == "1"
        val rows = home.products.filter { p ->
            val f = home.figures(p)
            (search.isEmpty() || p.name.contains(search, ignoreCase = true) || search in p.barcodes) &&
                when (status) {
                    null -> all || f.amount > 0
                    "below_min" -> f.belowMin
                    else -> f.expiry == status
                }
        }
        mapOf(
            "data" to rows.sortedBy { it.name.lowercase() }.map { home.productView(it) },
            "can_manage" to call.isManager,
            "owner_name" to store.ownerName(home),
        )
    }

    route("GET", "api/v1/products/{id}") { call ->
        val home = call.home
        val p = home.productOr404(call.id())
        val bought = home.log.filter { it.productId == p.id && it.kind == "purchase" }.sortedByDescending { it.date }
        val row = { e: LogEntry ->
            mapOf("date" to e.date.toString(), "amount" to e.amount, "price_cents" to e.priceCents, "shop" to home.shop(e.shopId)?.name)
        }
        val cheapest = bought.filter { it.priceCents != null }.minByOrNull { it.priceCents!! }
        mapOf(
            "product" to home.productView(p),
            "entries" to home.entriesOf(p.id).sortedWith(compareBy(nullsLast()) { it.bestBeforeDate }).map { e ->
                val l = home.location(e.locationId)
                mapOf(
                    "id" to e.id.toString(), "amount" to e.amount, "location_id" to e.locationId?.toString(),
                    "location" to l?.name, "location_icon" to l?.icon, "best_before_date" to e.bestBeforeDate?.toString(),
                    "expiry_label" to expiryLabel(e.bestBeforeDate), "purchased_date" to e.purchasedDate.toString(),
                    "opened_date" to e.openedDate?.toString(), "price_cents" to e.priceCents,
                )
            },
            "history" to mapOf(
                "bought_30d" to bought.filter { !it.date.isBefore(today().minusDays(30)) }.sumOf { it.amount },
                "last" to bought.take(5).map(row),
                "cheapest" to cheapest?.let { mapOf("shop" to home.shop(it.shopId)?.name, "price_cents" to it.priceCents, "date" to it.date.toString()) },
                "last_price_cents" to bought.firstOrNull()?.priceCents,
                "last_shop" to home.shop(bought.firstOrNull()?.shopId)?.name,
            ),
            "can_manage" to call.isManager,
            "owner_name" to store.ownerName(home),
        )
    }

    // A partial update: only the keys sent change (the quick minimum sends min_stock_amount alone).
    route("PUT", "api/v1/products/{id}") { call ->
        val home = call.home
        val p = home.productOr404(call.id())
        call.requireManager("Only ${store.ownerName(home) ?: "the owner"} can change products.")
        val b = call.body
        if ("name" in b) p.name = b.string("name")?.trim()?.ifEmpty { null }
            ?: throw ApiError(422, "Give the product a name.", mapOf("name" to listOf("The name is required.")))
        if ("product_group_id" in b) p.groupId = b.long("product_group_id")
        if ("location_id" in b) p.locationId = b.long("location_id")
        if ("quantity_unit_id" in b) p.unitId = b.long("quantity_unit_id")
        if ("min_stock_amount" in b) p.minStockAmount = b.double("min_stock_amount") ?: 0.0
        if ("auto_add_to_list" in b) p.autoAddToList = b.bool("auto_add_to_list") != false
        if ("default_best_before_days" in b) p.defaultBestBeforeDays = b.long("default_best_before_days")?.toInt()
        if ("best_before_days_after_open" in b) p.bestBeforeDaysAfterOpen = b.long("best_before_days_after_open")?.toInt()
        if ("best_before_days_after_freezing" in b) p.bestBeforeDaysAfterFreezing = b.long("best_before_days_after_freezing")?.toInt()
        mapOf("product" to home.productView(p), "message" to "Saved ${p.name}.")
    }

    route("POST", "api/v1/products/{id}/photo") { call ->
        val p = call.home.productOr404(call.id())
        val bytes = call.photo ?: throw ApiError(422, "Send the photo as the part named photo.")
        p.photoUrl = savePhoto(bytes)
        mapOf("photo_url" to p.photoUrl)
    }

    route("POST", "api/v1/stock/purchase") { call -> stockAction(call, Home::purchase) }
    route("POST", "api/v1/stock/consume") { call -> stockAction(call, Home::consume) }
    route("POST", "api/v1/stock/open") { call -> stockAction(call, Home::open) }

    route("POST", "api/v1/stock/undo/{correlation}") { call ->
        val home = call.home
        val c = call.param("correlation")
        val steps = home.undoSteps.remove(c) ?: throw ApiError(404, "There is nothing to undo.")
        steps.asReversed().forEach { it() }
        home.log.removeAll { it.correlationId == c }
        mapOf("message" to "Undone.")
    }

    // Queued writes: a queued purchase carries its own op_uuid, which becomes its correlation id.
    for ((type, action) in listOf("stock.purchase" to Home::purchase, "stock.consume" to Home::consume, "stock.open" to Home::open)) {
        syncOps[type] = { call, payload ->
            val home = call.home
            val uuid = payload.string("op_uuid")
            action(home, store, payload, uuid ?: "c${store.nextId()}")
            if (uuid != null) home.appliedOps += uuid
        }
    }
}

/** An online stock action; an op_uuid already applied is answered without applying it again. */
private fun StubServer.stockAction(call: Call, action: Home.(Store, Map<String, Any?>, String) -> Map<String, Any?>): Any {
    val home = call.home
    val uuid = call.string("op_uuid")
    if (uuid != null && uuid in home.appliedOps) return mapOf("message" to "Already saved.", "correlation_id" to null)
    return home.action(store, call.body, uuid ?: "c${store.nextId()}").also { if (uuid != null) home.appliedOps += uuid }
}

fun Home.productOr404(id: Long?) = product(id) ?: throw ApiError(404, "There is no such product in this home.")

private fun Home.actionTarget(b: Map<String, Any?>): Pair<Product, Double> {
    val p = productOr404(b.long("product_id"))
    val amount = b.double("amount")?.takeIf { it > 0 }
        ?: invalid("amount", "The amount must be more than 0.")
    return p to amount
}

private fun Home.done(message: String, correlation: String, p: Product, steps: MutableList<() -> Unit>): Map<String, Any?> {
    undoSteps[correlation] = steps
    return mapOf("message" to message, "correlation_id" to correlation, "amount" to stockOf(p.id))
}

/** The home's shop of that name, added when there is none. */
fun Home.shopNamedOrNew(name: String, store: Store) =
    shops.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: Shop(store.nextId(), name).also { shops += it }

/** Adds a stock entry; best_before_date is a date, "never", or absent for the product's default. */
fun Home.purchase(store: Store, b: Map<String, Any?>, correlation: String): Map<String, Any?> {
    val (p, amount) = actionTarget(b)
    val best = when (val d = b.string("best_before_date")) {
        null -> p.defaultBestBeforeDays?.takeIf { it > 0 }?.let { today().plusDays(it.toLong()) }
        "never" -> null
        else -> try { LocalDate.parse(d) } catch (e: DateTimeParseException) {
            throw ApiError(422, "The best-before date is not a date.", mapOf("best_before_date" to listOf("Not a date.")))
        }
    }
    val newShop = b.string("shop_name")?.trim()?.ifEmpty { null }
    val shopId = if (newShop != null) shopNamedOrNew(newShop, store).id else shop(b.long("shop_id"))?.id
    if (shopId != null) lastShopId = shopId
    val entry = StockEntry(store.nextId(), p.id, amount).apply {
        locationId = location(b.long("location_id"))?.id ?: p.locationId
        bestBeforeDate = best
        priceCents = b.long("price_cents")
        this.shopId = shopId
    }
    entries += entry
    log += LogEntry(store.nextId(), p.id, "purchase", amount, today()).apply {
        priceCents = entry.priceCents
        this.shopId = shopId
        correlationId = correlation
    }
    return done("Added ${amountLabel(amount, p.unitId)} ${p.name}.", correlation, p, mutableListOf({ entries.remove(entry) }))
}

/** Takes the amount off the entries that go off first; spoiled records it as waste. */
fun Home.consume(store: Store, b: Map<String, Any?>, correlation: String): Map<String, Any?> {
    val (p, amount) = actionTarget(b)
    val spoiled = b.bool("spoiled") == true
    val held = stockOf(p.id)
    if (held + 1e-9 < amount) throw ApiError(422, "There is only ${amountLabel(held, p.unitId)} of ${p.name} at home.")
    val steps = mutableListOf<() -> Unit>()
    var left = amount
    for (e in entriesOf(p.id).sortedWith(compareBy(nullsLast()) { it.bestBeforeDate })) {
        if (left <= 1e-9) break
        val before = e.amount
        val take = minOf(left, before)
        e.amount = before - take
        left -= take
        steps += { e.amount = before }
    }
    log += LogEntry(store.nextId(), p.id, if (spoiled) "spoil" else "consume", amount, today()).apply { correlationId = correlation }
    val label = "${amountLabel(amount, p.unitId)} ${p.name}"
    return done(if (spoiled) "$label marked as spoiled." else "Used $label.", correlation, p, steps)
}

/** Marks the amount opened; its best-before comes forward to the days it keeps once open. */
fun Home.open(store: Store, b: Map<String, Any?>, correlation: String): Map<String, Any?> {
    val (p, amount) = actionTarget(b)
    val closed = entriesOf(p.id).filter { it.openedDate == null }.sortedWith(compareBy(nullsLast()) { it.bestBeforeDate })
    if (closed.isEmpty()) throw ApiError(422, "There is no unopened ${p.name} at home.")
    val keeps = p.bestBeforeDaysAfterOpen?.takeIf { it > 0 }?.let { today().plusDays(it.toLong()) }
    val steps = mutableListOf<() -> Unit>()
    var left = amount
    for (e in closed) {
        if (left <= 1e-9) break
        val take = minOf(left, e.amount)
        left -= take
        // Opening part of an entry splits it: the opened part becomes an entry of its own.
        val opened = if (take < e.amount) {
            val before = e.amount
            e.amount = before - take
            StockEntry(store.nextId(), p.id, take).apply {
                locationId = e.locationId; bestBeforeDate = e.bestBeforeDate; purchasedDate = e.purchasedDate
                priceCents = e.priceCents; shopId = e.shopId
            }.also { n -> entries += n; steps += { entries.remove(n); e.amount = before } }
        } else {
            val date = e.bestBeforeDate
            e.also { steps += { it.openedDate = null; it.bestBeforeDate = date } }
        }
        opened.openedDate = today()
        if (keeps != null && (opened.bestBeforeDate == null || keeps.isBefore(opened.bestBeforeDate))) opened.bestBeforeDate = keeps
    }
    log += LogEntry(store.nextId(), p.id, "open", amount - left, today()).apply { correlationId = correlation }
    return done("Opened ${amountLabel(amount - left, p.unitId)} ${p.name}.", correlation, p, steps)
}
