// Stand-in for the app's REST server (tests and local runs only): barcode lookup (the home's
// products, then the small catalogue), new products, linking a code to a product, and the
// loose-item templates.
package stubserver

fun StubServer.scanRoutes() {
    route("GET", "api/v1/barcode/{code}") { call ->
        val home = call.home
        val code = call.param("code").trim()
        val product = home.products.firstOrNull { code in it.barcodes }
        val item = if (product == null) store.catalogue.firstOrNull { it.barcode == code } else null
        mapOf(
            "source" to when {
                product != null -> "home"
                item != null -> "catalogue"
                else -> null
            },
            "barcode" to code,
            "product" to product?.let { home.productView(it) },
            "suggestion" to item?.let {
                mapOf(
                    "catalogue_product_id" to it.id, "barcode" to it.barcode, "name" to it.name, "brand" to it.brand,
                    "group_name" to it.groupName, "image_url" to it.imageUrl, "default_best_before_days" to it.defaultBestBeforeDays,
                )
            },
        )
    }

    route("POST", "api/v1/products") { call ->
        val home = call.home
        val b = call.body
        val name = b.string("name")?.trim()?.ifEmpty { null }
            ?: throw ApiError(422, "Give the product a name.", mapOf("name" to listOf("The name is required.")))
        val codes = b.list("barcodes").map { it.toString().trim() }.filter { it.isNotEmpty() }
        codes.forEach { home.checkBarcodeFree(it) }
        val catalogued = store.catalogue.firstOrNull { it.id == b.long("catalogue_product_id") }
        val p = Product(store.nextId(), name).apply {
            groupId = home.group(b.long("product_group_id"))?.id
            locationId = home.location(b.long("location_id"))?.id
            unitId = home.unit(b.long("quantity_unit_id"))?.id
            minStockAmount = b.double("min_stock_amount") ?: 0.0
            autoAddToList = b.bool("auto_add_to_list") ?: true
            defaultBestBeforeDays = b.long("default_best_before_days")?.toInt()
            barcodes += codes
            imageUrl = b.string("image_url") ?: catalogued?.imageUrl
        }
        home.products += p
        mapOf("product" to home.productView(p))
    }

    route("POST", "api/v1/products/{id}/barcodes") { call ->
        val home = call.home
        val p = home.productOr404(call.id())
        val code = call.string("barcode")?.trim()?.ifEmpty { null }
            ?: throw ApiError(422, "Which barcode?", mapOf("barcode" to listOf("The barcode is required.")))
        if (code !in p.barcodes) {
            home.checkBarcodeFree(code)
            p.barcodes += code
        }
        mapOf("message" to "Barcode linked to ${p.name}.", "product" to home.productView(p))
    }

    route("GET", "api/v1/loose-items") { call ->
        val home = call.home
        mapOf("data" to store.looseTemplates.map { t ->
            mapOf(
                "name" to t.name, "emoji" to t.emoji, "group_id" to home.groupNamed(t.group)?.id?.toString(),
                "unit_id" to home.unitNamed(t.unit)?.id?.toString(), "unit" to t.unit,
                "location_id" to home.locationNamed(t.location)?.id?.toString(),
                "days" to t.days, "exists" to (home.productNamed(t.name) != null),
            )
        })
    }

    // Creates the products the home lacks from the chosen templates.
    route("POST", "api/v1/loose-items") { call ->
        val home = call.home
        val chosen = call.body.list("names").map { it.toString() }
        val missing = store.looseTemplates.filter { t -> chosen.any { it.equals(t.name, ignoreCase = true) } && home.productNamed(t.name) == null }
        for (t in missing) {
            home.products += Product(store.nextId(), t.name).apply {
                groupId = home.groupNamed(t.group)?.id
                unitId = home.unitNamed(t.unit)?.id
                locationId = home.locationNamed(t.location)?.id
                defaultBestBeforeDays = t.days
            }
        }
        mapOf("added" to missing.size, "message" to if (missing.size == 1) "Added 1 loose item." else "Added ${missing.size} loose items.")
    }
}

fun Home.productNamed(name: String) = products.firstOrNull { it.name.equals(name, ignoreCase = true) }
private fun Home.groupNamed(name: String?) = groups.firstOrNull { it.name.equals(name, ignoreCase = true) }
private fun Home.unitNamed(name: String?) = units.firstOrNull { it.name.equals(name, ignoreCase = true) }
private fun Home.locationNamed(name: String?) = locations.firstOrNull { it.name.equals(name, ignoreCase = true) }

/** A barcode names one product in a home. */
private fun Home.checkBarcodeFree(code: String) {
    products.firstOrNull { code in it.barcodes }?.let {
        throw ApiError(422, "That barcode already belongs to ${it.name}.", mapOf("barcode" to listOf("Already used.")))
    }
}

