// Stand-in for the app's REST server (tests and local runs only): community recipes — the recipes
// homes share, searched, sorted and paged; one recipe with this home's copy and rating; rating (one
// per home), reporting, and saving a copy into this home with its ingredients matched to this
// home's products. 402 while the home is unpaid.
package stubserver

const val COMMUNITY_PAGE_SIZE = 5

val REPORT_REASONS = linkedMapOf(
    "spam" to "Spam or advertising",
    "offensive" to "Offensive content",
    "unsafe" to "Unsafe food advice",
    "copyright" to "Someone else's recipe",
    "other" to "Something else",
)

fun StubServer.communityRoutes() {
    /** Shared recipes with the recipe they show, still shared by their home. */
    fun shared() = store.community.mapNotNull { c ->
        store.home(c.homeId)?.recipes?.firstOrNull { it.id == c.recipeId && it.shared }?.let { c to it }
    }
    fun find(call: Call) = shared().firstOrNull { it.first.id.toString() == call.param("id") }
        ?: throw ApiError(404, "That recipe is no longer shared.")
    fun CommunityRecipe.average() = ratings.values.takeIf { it.isNotEmpty() }?.average()?.let { Math.round(it * 10) / 10.0 }
    fun view(c: CommunityRecipe, r: Recipe): Map<String, Any?> {
        val cat = RECIPE_CATEGORIES.firstOrNull { it.first == r.category }
        return mapOf(
            "id" to c.id.toString(), "name" to r.name, "description" to r.description, "servings" to r.servings,
            "prep_minutes" to r.prepMinutes, "photo_url" to (r.photoUrl ?: r.imageUrl), "category" to r.category,
            "category_label" to cat?.second, "emoji" to cat?.third, "tags" to r.tags,
            "shared_by" to store.home(c.homeId)?.name, "save_count" to c.saveCount,
            "rating_avg" to c.average(), "rating_count" to c.ratings.size, "instructions" to r.instructions,
        )
    }
    /** A line's name and its measure as the sharing home writes it. */
    fun Home.lineText(line: RecipeLine): Pair<String, String> {
        val p = product(line.productId) ?: return (line.note ?: "") to ""
        return p.name to amountLabel(line.amount, p.unitId)
    }

    route("GET", "api/v1/community/recipes") { call ->
        call.paidHome
        val q = call.query["q"].orEmpty().trim().lowercase()
        val category = call.query["category"]?.ifBlank { null }
        val found = shared().filter { (_, r) ->
            (category == null || r.category == category) &&
                (q.isEmpty() || (listOf(r.name, r.description.orEmpty()) + r.tags).any { it.lowercase().contains(q) })
        }.sortedWith(
            when (call.query["sort"]) {
                "rating" -> compareByDescending<Pair<CommunityRecipe, Recipe>> { it.first.average() ?: 0.0 }
                "newest" -> compareByDescending { it.first.createdAt }
                else -> compareByDescending { it.first.saveCount }
            }.thenByDescending { it.first.id },
        )
        val lastPage = maxOf(1, (found.size + COMMUNITY_PAGE_SIZE - 1) / COMMUNITY_PAGE_SIZE)
        val page = (call.query["page"]?.toIntOrNull() ?: 1).coerceIn(1, lastPage)
        mapOf(
            "data" to found.drop((page - 1) * COMMUNITY_PAGE_SIZE).take(COMMUNITY_PAGE_SIZE).map { view(it.first, it.second) },
            "page" to page, "last_page" to lastPage, "total" to found.size,
            "categories" to categoriesView(), "can_manage" to call.isManager,
        )
    }

    route("GET", "api/v1/community/recipes/{id}") { call ->
        val home = call.paidHome
        val (c, r) = find(call)
        val from = store.home(c.homeId)!!
        mapOf(
            "recipe" to view(c, r),
            "ingredients" to r.lines.map { line ->
                val (name, measure) = from.lineText(line)
                mapOf("name" to name, "amount" to line.amount, "unit" to from.unit(from.product(line.productId)?.unitId)?.name,
                    "measure" to measure.ifEmpty { null }, "tracked" to (line.productId != null), "optional" to line.optional)
            },
            "mine" to (c.homeId == home.id),
            "copy_id" to home.recipes.lastOrNull { it.communityId == c.id }?.id?.toString(),
            "my_rating" to c.ratings[home.id],
            "can_manage" to call.isManager,
            "report_reasons" to REPORT_REASONS.map { (key, label) -> mapOf("key" to key, "label" to label) },
            "owner_name" to store.ownerName(home),
        )
    }

    route("POST", "api/v1/community/recipes/{id}/rate") { call ->
        val home = call.paidHome
        val (c, _) = find(call)
        if (c.homeId == home.id) throw ApiError(422, "You can't rate your own recipe.")
        val stars = call.long("stars")?.toInt()?.takeIf { it in 1..5 } ?: throw ApiError(422, "Pick 1 to 5 stars.")
        c.ratings[home.id] = stars
        mapOf("message" to "Thanks for rating!")
    }

    route("POST", "api/v1/community/recipes/{id}/report") { call ->
        call.paidHome
        val (c, _) = find(call)
        val reason = call.string("reason")?.takeIf { it in REPORT_REASONS } ?: throw ApiError(422, "Pick a reason.")
        c.reports += listOfNotNull(reason, call.string("note")).joinToString(": ")
        mapOf("message" to "Thanks - we'll take a look.")
    }

    route("GET", "api/v1/community/recipes/{id}/save") { call ->
        val home = call.paidHome
        val (c, r) = find(call)
        val from = store.home(c.homeId)!!
        mapOf(
            "recipe" to view(c, r),
            "rows" to r.lines.map { line ->
                val (name, measure) = from.lineText(line)
                val match = home.matchIngredient(name)
                mapOf("name" to name, "measure" to measure.ifEmpty { null }, "product_id" to match?.first?.id?.toString(),
                    "amount" to line.amount, "how" to match?.second, "optional" to line.optional,
                    "hint" to if (line.productId == null && match == null) "not tracked by them" else null)
            },
            "products" to home.products.sortedBy { it.name }.map { mapOf("id" to it.id.toString(), "name" to it.name, "unit" to home.unit(it.unitId)?.name) },
        )
    }

    route("POST", "api/v1/community/recipes/{id}/save") { call ->
        val home = call.paidHome
        call.requireManager("Only the owner or an admin can save community recipes to your home.")
        val (c, r) = find(call)
        val copy = Recipe(store.nextId(), r.name, call.long("servings")?.toInt()?.coerceIn(1, 100) ?: r.servings).apply {
            category = r.category; description = r.description; prepMinutes = r.prepMinutes; instructions = r.instructions
            tags = r.tags; imageUrl = r.photoUrl ?: r.imageUrl; communityId = c.id
            for (row in call.body.objs("rows")) {
                lines += home.lineFromChoice(row.string("name").orEmpty(), row.string("measure"), row.string("choice"),
                    row.double("amount")?.takeIf { it > 0 } ?: 1.0, row.bool("optional") == true, store)
            }
        }
        home.recipes += copy
        c.saveCount++
        mapOf("recipe" to home.recipeView(copy), "message" to "${r.name} saved to your recipes.")
    }
}
