// Stand-in for the app's REST server (tests and local runs only): master data, the dashboard, the
// reminder digest and the app-update check.
package stubserver

fun StubServer.dashboardRoutes() {
    route("GET", "api/v1/master-data") { call ->
        val home = call.home
        mapOf(
            "locations" to home.locations.map {
                mapOf("id" to it.id.toString(), "name" to it.name, "is_freezer" to it.isFreezer, "icon" to it.icon)
            },
            "units" to home.units.map {
                mapOf("id" to it.id.toString(), "name" to it.name, "name_plural" to it.namePlural)
            },
            "groups" to home.groups.map { mapOf("id" to it.id.toString(), "name" to it.name, "icon" to it.icon) },
            "shops" to home.shops.map {
                mapOf(
                    "id" to it.id.toString(), "name" to it.name, "is_default" to it.isDefault,
                    "groceries" to it.groceries, "fuel" to it.fuel,
                )
            },
            "last_shop_id" to home.lastShopId?.toString(),
        )
    }

    route("GET", "api/v1/dashboard") { call ->
        val home = call.home
        val figures = home.products.map { it to home.figures(it) }
        val list = home.defaultList()
        mapOf(
            "expiring" to figures.filter { it.second.expiry != null }
                .sortedWith(compareBy({ it.second.nextBestBefore }, { it.first.name }))
                .map { home.productView(it.first) },
            "counts" to mapOf(
                "expired" to figures.count { it.second.expiry == "expired" },
                "soon" to figures.count { it.second.expiry == "soon" },
                "below_min" to figures.count { it.second.belowMin },
                "in_stock" to figures.count { it.second.amount > 0 },
                "shopping_list" to (list?.items?.count { !it.done } ?: 0),
                "value_cents" to figures.sumOf { it.second.valueCents },
            ),
            "default_list_id" to list?.id?.toString(),
            "meters" to home.meters.map { it.view() },
            "services" to home.servicesDue(),
            "today_meals" to if (home.paid) home.planBetween(today(), 1).map { home.planEntryView(it) } else null,
        )
    }

    route("GET", "api/v1/digest") { call ->
        val home = call.home
        val figures = home.products.map { it to home.figures(it) }
        val names = { keep: (Figures) -> Boolean -> figures.filter { keep(it.second) }.map { it.first.name } }
        val expired = names { it.expiry == "expired" }
        val soon = names { it.expiry == "soon" }
        val belowMin = names { it.belowMin }
        mapOf(
            "expired" to expired,
            "soon" to soon,
            "below_min" to belowMin,
            "services" to emptyList<String>(),
            "meters" to emptyList<String>(),
            "count" to expired.size + soon.size + belowMin.size,
        )
    }

    route("GET", "api/v1/app/latest", auth = false) { _ ->
        val latest = store.appLatest
        if (latest == null) {
            mapOf("available" to false)
        } else {
            mapOf(
                "available" to true,
                "version_code" to latest.versionCode,
                "version_name" to latest.versionName,
                "notes" to latest.notes,
                "size" to latest.size,
                "released_at" to latest.releasedAt,
                "url" to latest.url,
            )
        }
    }
}
