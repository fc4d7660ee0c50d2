// Stand-in for the app's REST server (tests and local runs only): recipes — the library with what
// the stock can cook, a recipe scaled to servings, the wizard's save, photos, copies, sharing, the
// missing ingredients onto the shopping list, cooking from stock, and search and import over the
// few meals in the seed. Design decision 3: all of it answers 402 while the home is unpaid.
package stubserver

/** Recipe categories: key, label, emoji. */
val RECIPE_CATEGORIES = listOf(
    Triple("breakfast", "Breakfast", "🍳"),
    Triple("main", "Main meal", "🍛"),
    Triple("side", "Side", "🥗"),
    Triple("baking", "Baking", "🧁"),
    Triple("dessert", "Dessert", "🍮"),
    Triple("other", "Other", "🍽️"),
)

/** Meal slots in the day's order. */
val MEAL_SLOTS = linkedMapOf("breakfast" to "Breakfast", "lunch" to "Lunch", "dinner" to "Dinner", "snack" to "Snack")

fun categoriesView() = RECIPE_CATEGORIES.map { (key, label, emoji) -> mapOf("key" to key, "label" to label, "emoji" to emoji) }

/** The home behind a recipe, meal-plan or community call; 402 on the free plan. */
val Call.paidHome: Home
    get() = home.also {
        if (!it.paid) throw ApiError(402, "Recipes, the meal plan and community recipes come with a paid plan. Upgrade under Profile & Subscription.")
    }

fun Home.recipe(id: String?): Recipe =
    recipes.firstOrNull { it.id.toString() == id } ?: throw ApiError(404, "That recipe is not in this home.")

/** Each product line's amount at [servings], by product: what cooking or shopping needs. */
fun Recipe.needs(servings: Int, withOptional: Boolean = true): List<Pair<RecipeLine, Double>> =
    lines.filter { it.productId != null && (withOptional || !it.optional) }.map { it to it.amount * servings / this.servings }

/** Tracked, non-optional lines the stock can't cover at [servings]. */
fun Home.missingFor(r: Recipe, servings: Int) =
    r.needs(servings, withOptional = false).count { (line, need) -> stockOf(line.productId!!) < need - 1e-9 }

fun Home.recipeView(r: Recipe): Map<String, Any?> {
    val missing = missingFor(r, r.servings)
    return mapOf(
        "id" to r.id.toString(), "name" to r.name, "description" to r.description, "servings" to r.servings,
        "prep_minutes" to r.prepMinutes, "image_url" to r.imageUrl, "photo_url" to r.photoUrl,
        "can_cook" to (missing == 0), "missing" to missing, "instructions" to r.instructions, "source_url" to r.sourceUrl,
        "category" to r.category, "emoji" to RECIPE_CATEGORIES.firstOrNull { it.first == r.category }?.third,
        "tags" to r.tags, "shared" to r.shared, "from_community" to (r.communityId != null),
    )
}

/** Puts [amount] of a product on the default list (onto an open line of it if there is one). */
fun Home.shortfallToList(productId: Long, amount: Double, store: Store) {
    val list = defaultList() ?: ShoppingList(store.nextId(), "Groceries", true).also { lists += it }
    val open = list.items.firstOrNull { it.productId == productId && !it.done }
    if (open != null) open.amount += amount else list.items += ListItem(store.nextId(), productId, null, amount)
}

/** Cooks [r] at [servings]: optional lines only when the stock holds them. Returns the products used. */
fun Home.cookRecipe(r: Recipe, servings: Int, store: Store): Int =
    r.needs(servings).count { (line, need) ->
        val take = minOf(need, stockOf(line.productId!!))
        val use = take > 1e-9 && (!line.optional || take >= need - 1e-9)
        if (use) consume(store, mapOf("product_id" to line.productId, "amount" to take), "c${store.nextId()}")
        use
    }

/** The leading number of a measure ("0.5 kg" → 0.5, "1 tin" → 1), else 1. */
fun amountOf(measure: String?) =
    Regex("^\\s*(\\d+(?:[.,]\\d+)?)").find(measure.orEmpty())?.groupValues?.get(1)?.replace(',', '.')?.toDouble() ?: 1.0

/** The product an ingredient name matches: the home's remembered choice, else a product named alike. */
fun Home.matchIngredient(name: String): Pair<Product, String>? {
    ingredientChoices[name.lowercase()]?.let { id -> product(id)?.let { return it to "remembered" } }
    val n = name.lowercase().trim()
    return products.firstOrNull { it.name.lowercase() == n || it.name.lowercase().contains(n) || n.contains(it.name.lowercase()) }
        ?.let { it to "suggested" }
}

/** Applies an import or save row's choice: "text" keeps a note, "new" creates a product, an id links one. */
fun Home.lineFromChoice(name: String, measure: String?, choice: String?, amount: Double, optional: Boolean, store: Store): RecipeLine {
    val product = when (choice) {
        null, "", "text" -> null
        "new" -> productNamed(name) ?: Product(store.nextId(), name.replaceFirstChar { it.uppercase() }).also { products += it }
        else -> product(choice.toLongOrNull()) ?: throw ApiError(422, "That product is not in this home.")
    }
    if (product == null) return RecipeLine(null, listOfNotNull(measure?.trim()?.ifEmpty { null }, name).joinToString(" "), amount, optional)
    ingredientChoices[name.lowercase()] = product.id
    return RecipeLine(product.id, null, amount, optional)
}

fun StubServer.recipesRoutes() {
    fun Call.managing(): Home = paidHome.also { requireManager("Only the owner or an admin can change recipes.") }

    route("GET", "api/v1/recipes") { call ->
        val home = call.paidHome
        mapOf(
            "data" to home.recipes.sortedBy { it.name.lowercase() }.map { home.recipeView(it) },
            "categories" to categoriesView(),
            "can_manage" to call.isManager, "owner_name" to store.ownerName(home),
        )
    }

    route("GET", "api/v1/recipes/options") { call ->
        val home = call.paidHome
        mapOf(
            "products" to home.products.sortedBy { it.name }.map { p ->
                val u = home.unit(p.unitId)
                mapOf("id" to p.id.toString(), "name" to p.name, "unit" to (u?.namePlural ?: u?.name), "unit_one" to u?.name)
            },
            "categories" to categoriesView(),
            "meals" to MEAL_SLOTS.map { (key, label) -> mapOf("key" to key, "label" to label) },
            "can_manage" to call.isManager,
        )
    }

    route("GET", "api/v1/recipes/{id}") { call ->
        val home = call.paidHome
        val r = home.recipe(call.param("id"))
        val servings = call.query["servings"]?.toIntOrNull()?.coerceIn(1, 100) ?: r.servings
        val community = store.community.firstOrNull { it.homeId == home.id && it.recipeId == r.id }
        val original = store.community.firstOrNull { it.id == r.communityId }
        mapOf(
            "recipe" to home.recipeView(r),
            "servings" to servings,
            "ingredients" to r.lines.mapIndexed { i, line ->
                val p = home.product(line.productId)
                val needed = line.amount * servings / r.servings
                val inStock = p?.let { home.stockOf(it.id) }
                mapOf(
                    "id" to "${r.id}-$i", "title" to (p?.name ?: line.note), "product_id" to p?.id?.toString(),
                    "unit" to p?.let { home.unit(it.unitId)?.let { u -> if (needed == 1.0) u.name else u.namePlural ?: u.name } },
                    "needed" to needed, "in_stock" to inStock,
                    "missing" to inStock?.let { maxOf(0.0, needed - it) }, "optional" to line.optional,
                )
            },
            "edit" to r.lines.map { line ->
                val p = home.product(line.productId)
                mapOf(
                    "product_id" to p?.id?.toString(), "name" to (p?.name ?: line.note), "note" to line.note,
                    "amount" to line.amount, "unit" to p?.let { home.unit(it.unitId)?.name }, "optional" to line.optional,
                )
            },
            "sharing" to mapOf(
                "shared" to r.shared, "hidden" to false, "problems" to emptyList<String>(),
                "save_count" to (community?.saveCount ?: 0),
                "rating_avg" to community?.ratings?.values?.takeIf { it.isNotEmpty() }?.average(),
                "rating_count" to (community?.ratings?.size ?: 0),
                "shared_by" to home.name, "external" to (r.sourceUrl != null),
                "from_community" to (original != null), "original_id" to original?.id?.toString(),
                "original_by" to original?.let { store.home(it.homeId)?.name },
                "my_rating" to original?.ratings?.get(home.id),
            ),
            "can_manage" to call.isManager, "owner_name" to store.ownerName(home),
        )
    }

    fun saveRecipe(call: Call, r: Recipe?): Any {
        val home = call.managing()
        val name = call.string("name")?.trim().orEmpty()
        if (name.length < 2) invalid("name", "Give the recipe a name.")
        val recipe = r ?: Recipe(store.nextId(), name).also { home.recipes += it }
        recipe.name = name
        recipe.category = call.string("category") ?: "other"
        recipe.description = call.string("description")
        recipe.servings = call.long("servings")?.toInt()?.coerceIn(1, 100) ?: 4
        recipe.prepMinutes = call.long("prep_minutes")?.toInt()
        recipe.instructions = call.string("instructions")
        recipe.tags = call.body.list("tags").map { it.toString() }
        recipe.lines.clear()
        for (i in call.body.objs("ingredients")) {
            var productId = i.long("product_id")
            val note = i.string("note")?.trim()?.ifEmpty { null }
            if (productId == null && i.bool("create_product") == true && note != null) {
                productId = (home.productNamed(note)
                    ?: Product(store.nextId(), note).also { home.products += it }).id
            }
            home.product(productId) ?: run { productId = null }
            recipe.lines += RecipeLine(productId, if (productId != null && i.bool("create_product") == true) null else note,
                i.double("amount")?.takeIf { it > 0 } ?: 1.0, i.bool("optional") == true)
        }
        return mapOf("recipe" to home.recipeView(recipe), "message" to "Recipe saved.")
    }

    route("POST", "api/v1/recipes") { call -> saveRecipe(call, null) }
    route("PUT", "api/v1/recipes/{id}") { call -> saveRecipe(call, call.paidHome.recipe(call.param("id"))) }

    route("DELETE", "api/v1/recipes/{id}") { call ->
        val home = call.managing()
        val r = home.recipe(call.param("id"))
        home.recipes -= r
        home.mealPlan.removeAll { it.recipeId == r.id }
        mapOf("message" to "${r.name} deleted.")
    }

    route("POST", "api/v1/recipes/{id}/photo") { call ->
        val r = call.managing().recipe(call.param("id"))
        r.photoUrl = savePhoto(call.photo ?: throw ApiError(422, "Choose a photo."))
        mapOf("photo_url" to r.photoUrl)
    }

    route("DELETE", "api/v1/recipes/{id}/photo") { call ->
        call.managing().recipe(call.param("id")).photoUrl = null
        mapOf("message" to "Photo removed.")
    }

    route("POST", "api/v1/recipes/{id}/copy") { call ->
        val home = call.managing()
        val r = home.recipe(call.param("id"))
        val copy = Recipe(store.nextId(), "${r.name} (copy)", r.servings).apply {
            category = r.category; description = r.description; prepMinutes = r.prepMinutes
            instructions = r.instructions; tags = r.tags; imageUrl = r.imageUrl; photoUrl = r.photoUrl
            sourceUrl = r.sourceUrl; communityId = r.communityId; originalId = r.id
            r.lines.forEach { lines += RecipeLine(it.productId, it.note, it.amount, it.optional) }
        }
        home.recipes += copy
        mapOf("recipe" to home.recipeView(copy), "message" to "Copied - make it your own.")
    }

    route("POST", "api/v1/recipes/{id}/share") { call ->
        val home = call.managing()
        val r = home.recipe(call.param("id"))
        r.shared = call.bool("shared") == true
        if (r.shared && store.community.none { it.recipeId == r.id }) store.community += CommunityRecipe(store.nextId(), home.id, r.id)
        mapOf("shared" to r.shared, "message" to if (r.shared) "Shared with everyone." else "No longer shared.")
    }

    route("POST", "api/v1/recipes/{id}/missing") { call ->
        val home = call.paidHome
        val r = home.recipe(call.param("id"))
        val servings = call.long("servings")?.toInt()?.coerceIn(1, 100) ?: r.servings
        val short = r.needs(servings, withOptional = false)
            .map { (line, need) -> line.productId!! to need - home.stockOf(line.productId!!) }.filter { it.second > 1e-9 }
        short.forEach { (id, amount) -> home.shortfallToList(id, amount, store) }
        mapOf("message" to if (short.isEmpty()) "You have everything for ${r.name}." else "Added ${short.size} item(s) to the shopping list.")
    }

    route("POST", "api/v1/recipes/{id}/cook") { call ->
        val home = call.paidHome
        val r = home.recipe(call.param("id"))
        val used = home.cookRecipe(r, call.long("servings")?.toInt()?.coerceIn(1, 100) ?: r.servings, store)
        mapOf("message" to "Enjoy! $used item(s) taken from stock.")
    }

    route("GET", "api/v1/recipes/search") { call ->
        call.paidHome
        val q = call.query["q"].orEmpty().trim().lowercase()
        mapOf("data" to store.meals.filter { m -> listOfNotNull(m.name, m.category, m.area).any { it.lowercase().contains(q) } }
            .map { mapOf("id" to it.id, "name" to it.name, "thumb" to it.thumb, "category" to it.category, "area" to it.area) })
    }

    fun meal(call: Call) = store.meals.firstOrNull { it.id == call.param("id") } ?: throw ApiError(404, "That recipe was not found.")

    route("GET", "api/v1/recipes/import/{id}") { call ->
        val home = call.paidHome
        val m = meal(call)
        mapOf(
            "meal" to mapOf("id" to m.id, "name" to m.name, "category" to m.category, "area" to m.area,
                "instructions" to m.instructions, "image_url" to m.thumb, "source_url" to null),
            "rows" to m.ingredients.map { i ->
                val match = home.matchIngredient(i.name)
                mapOf("name" to i.name, "measure" to i.measure, "product_id" to match?.first?.id?.toString(),
                    "amount" to amountOf(i.measure), "how" to match?.second)
            },
            "products" to home.products.sortedBy { it.name }.map { mapOf("id" to it.id.toString(), "name" to it.name, "unit" to home.unit(it.unitId)?.name) },
        )
    }

    route("POST", "api/v1/recipes/import/{id}") { call ->
        val home = call.managing()
        val m = meal(call)
        val r = Recipe(store.nextId(), m.name, call.long("servings")?.toInt()?.coerceIn(1, 100) ?: 4).apply {
            category = RECIPE_CATEGORIES.firstOrNull { it.first == m.category?.lowercase() }?.first ?: "main"
            instructions = m.instructions; imageUrl = m.thumb
            for (row in call.body.objs("rows")) {
                lines += home.lineFromChoice(row.string("name").orEmpty(), row.string("measure"), row.string("choice"),
                    row.double("amount")?.takeIf { it > 0 } ?: 1.0, false, store)
            }
        }
        home.recipes += r
        mapOf("recipe" to home.recipeView(r), "message" to "${r.name} imported.")
    }
}
