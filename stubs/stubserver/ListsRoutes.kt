// Stand-in for the app's REST server (tests and local runs only): shopping lists and their lines —
// add, tick, delete, clear, add what is below minimum, done shopping (ticked products bought into
// stock) — and the list.* ops of the offline queue.
package stubserver

import java.util.Locale

fun StubServer.listsRoutes() {
    route("GET", "api/v1/shopping-lists") { call ->
        val home = call.home
        mapOf("data" to home.lists.map { l ->
            mapOf("id" to l.id.toString(), "name" to l.name, "items" to l.items.map { home.itemView(it) })
        })
    }

    route("POST", "api/v1/shopping-lists/{id}/items") { call ->
        mapOf("item" to addItem(call.home, call.param("id"), call.body))
    }

    route("PATCH", "api/v1/shopping-list-items/{id}") { call ->
        mapOf("item" to updateItem(call.home, call.param("id"), call.body))
    }

    route("DELETE", "api/v1/shopping-list-items/{id}") { call ->
        deleteItem(call.home, call.param("id"))
    }

    route("POST", "api/v1/shopping-lists/{id}/clear") { call ->
        val list = shoppingList(call.home, call.param("id"))
        val before = list.items.size
        when (call.string("what")) {
            "ticked" -> list.items.removeAll { it.done }
            "all" -> list.items.clear()
            else -> throw ApiError(422, "Say what to clear: ticked or all.")
        }
        mapOf("removed" to before - list.items.size)
    }

    // Products under their minimum that may be added automatically, once per list.
    route("POST", "api/v1/shopping-lists/{id}/below-min") { call ->
        val home = call.home
        val list = shoppingList(home, call.param("id"))
        val low = home.products.filter { p ->
            p.autoAddToList && home.figures(p).belowMin && list.items.none { it.productId == p.id }
        }
        for (p in low) {
            list.items += ListItem(store.nextId(), p.id, null, p.minStockAmount - home.stockOf(p.id)).apply { autoAdded = true }
        }
        mapOf("added" to low.size)
    }

    // Each ticked product line is bought into stock at the shop, at the line's price; ticked lines go.
    route("POST", "api/v1/shopping-lists/{id}/done") { call ->
        val home = call.home
        val list = shoppingList(home, call.param("id"))
        val shop = call.string("shop_name")?.trim()?.takeIf { it.isNotEmpty() }?.let { home.shopNamedOrNew(it, store) } ?: home.shop(call.long("shop_id")) ?: throw ApiError(422, "Choose the shop where you bought everything.")
        home.lastShopId = shop.id
        val prices = call.body.obj("prices") ?: emptyMap()
        val ticked = list.items.filter { it.done }
        var added = 0
        for (line in ticked) {
            val p = home.product(line.productId) ?: continue
            val perUnit = prices.long(line.id.toString())?.let { Math.round(it / line.amount) }
            // The same purchase as the stock page's, at the product's defaults.
            home.purchase(store, mapOf("product_id" to p.id, "amount" to line.amount, "price_cents" to perUnit, "shop_id" to shop.id), "c${store.nextId()}")
            added++
        }
        list.items.removeAll(ticked)
        mapOf("added_to_stock" to added)
    }

    syncOps["list.add"] = { call, p -> addItem(call.home, p.string("list_id"), p) }
    syncOps["list.update"] = { call, p -> updateItem(call.home, p.string("item_id"), p) }
    syncOps["list.delete"] = { call, p -> deleteItem(call.home, p.string("item_id")) }
}

private fun shoppingList(home: Home, id: String?) =
    home.list(id?.toLongOrNull()) ?: throw ApiError(404, "That shopping list does not exist.")

private fun itemOf(home: Home, id: String?) =
    home.listItem(id?.toLongOrNull()) ?: throw ApiError(404, "That item is no longer on the list.")

/** A line for a product, or a free-text note; [body] holds product_id, note and amount. */
private fun StubServer.addItem(home: Home, listId: String?, body: Map<String, Any?>): Map<String, Any?> {
    val list = shoppingList(home, listId)
    val product = body.long("product_id")?.let { home.product(it) ?: throw ApiError(404, "That product does not exist.") }
    val note = body.string("note")?.trim()?.takeIf { it.isNotEmpty() }
    if (product == null && note == null) {
        throw ApiError(422, "Choose a product or type what to buy.", mapOf("note" to listOf("Type what to buy.")))
    }
    val item = ListItem(store.nextId(), product?.id, if (product == null) note else null, body.double("amount") ?: 1.0)
    list.items += item
    return home.itemView(item)
}

private fun updateItem(home: Home, id: String?, body: Map<String, Any?>): Map<String, Any?> {
    val item = itemOf(home, id)
    body.bool("done")?.let { item.done = it }
    body.double("amount")?.let { item.amount = it }
    return home.itemView(item)
}

private fun deleteItem(home: Home, id: String?) {
    val item = itemOf(home, id)
    home.lists.forEach { it.items.remove(item) }
}

private fun cents(c: Long) = "R %.2f".format(Locale.US, c / 100.0)

/** ListItemDto; a product line carries the last price paid, and a cheaper shop when there is one. */
private fun Home.itemView(i: ListItem): Map<String, Any?> {
    val p = product(i.productId)
    val g = group(p?.groupId)
    val bought = log.filter { it.productId == i.productId && it.kind == "purchase" && it.priceCents != null }
    val last = bought.maxByOrNull { it.date }
    val cheapest = bought.minByOrNull { it.priceCents!! }
    return mapOf(
        "id" to i.id.toString(),
        "product_id" to p?.id?.toString(),
        "title" to (p?.name ?: i.note),
        "note" to i.note,
        "amount" to i.amount,
        "amount_label" to amountLabel(i.amount, p?.unitId),
        "group" to g?.name,
        "group_icon" to g?.icon,
        "done" to i.done,
        "auto_added" to i.autoAdded,
        "photo_url" to (p?.photoUrl ?: p?.imageUrl),
        "history_line" to last?.let { "Last ${cents(it.priceCents!!)} at ${shop(it.shopId)?.name ?: "a shop"}" },
        "cheapest_line" to cheapest?.takeIf { it.priceCents!! < last!!.priceCents!! }
            ?.let { "Cheaper at ${shop(it.shopId)?.name ?: "a shop"}: ${cents(it.priceCents!!)}" },
    )
}
