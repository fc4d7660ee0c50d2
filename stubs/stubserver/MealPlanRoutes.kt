// Stand-in for the app's REST server (tests and local runs only): the meal plan — a week or a day of
// planned meals, planning, moving (with a swap), removing, marking cooked (taking the stock),
// copying last week and putting the week's shortfall on the shopping list. 402 while unpaid.
package stubserver

import java.time.LocalDate

fun Home.planEntryView(e: PlanEntry): Map<String, Any?> {
    val r = recipes.firstOrNull { it.id == e.recipeId }
    val servings = e.servings ?: r?.servings
    val missing = r?.let { missingFor(it, servings ?: it.servings) }
    return mapOf(
        "id" to e.id.toString(), "date" to e.date.toString(), "meal" to e.meal, "meal_label" to MEAL_SLOTS[e.meal],
        "recipe_id" to r?.id?.toString(), "title" to (r?.name ?: e.note), "servings" to servings,
        "recipe_servings" to r?.servings, "cooked" to e.cooked, "note" to e.note,
        "photo_url" to (r?.photoUrl ?: r?.imageUrl),
        "emoji" to (RECIPE_CATEGORIES.firstOrNull { it.first == r?.category }?.third ?: "🍽️"),
        "prep_minutes" to r?.prepMinutes, "can_cook" to missing?.let { it == 0 }, "missing" to missing,
    )
}

/** Planned entries from [from] for [days] days, by date then meal order. */
fun Home.planBetween(from: LocalDate, days: Long) = mealPlan
    .filter { !it.date.isBefore(from) && it.date.isBefore(from.plusDays(days)) }
    .sortedWith(compareBy({ it.date }, { MEAL_SLOTS.keys.indexOf(it.meal) }))

fun StubServer.mealPlanRoutes() {
    fun Call.date(key: String): LocalDate? =
        (body.string(key) ?: query[key])?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    fun Call.planning(): Home = paidHome.also { requireManager("Only the owner or an admin can plan meals.") }
    fun Home.entry(id: String) = mealPlan.firstOrNull { it.id.toString() == id } ?: throw ApiError(404, "That meal is not planned.")
    fun Call.week() = mondayOf(date("week") ?: today())

    route("GET", "api/v1/meal-plan") { call ->
        val home = call.paidHome
        val week = call.week()
        mapOf("week" to week.toString(), "data" to home.planBetween(week, 7).map { home.planEntryView(it) },
            "can_manage" to call.isManager, "owner_name" to store.ownerName(home))
    }

    route("GET", "api/v1/meal-plan/day") { call ->
        val home = call.paidHome
        val day = call.date("date") ?: today()
        mapOf("date" to day.toString(), "data" to home.planBetween(day, 1).map { home.planEntryView(it) },
            "can_manage" to call.isManager, "owner_name" to store.ownerName(home))
    }

    route("POST", "api/v1/meal-plan") { call ->
        val home = call.planning()
        val date = call.date("date") ?: invalid("date", "Pick a day.")
        val meal = call.string("meal")?.takeIf { it in MEAL_SLOTS } ?: throw ApiError(422, "Pick a meal.")
        val recipe = call.string("recipe_id")?.let { home.recipe(it) }
        val note = call.string("note")?.trim()?.ifEmpty { null }
        if (recipe == null && note == null) throw ApiError(422, "Pick a recipe, or type what you're having.")
        val e = PlanEntry(store.nextId(), date, meal).apply {
            recipeId = recipe?.id
            this.note = if (recipe == null) note else null
            servings = if (recipe != null) call.long("servings")?.toInt() ?: recipe.servings else null
        }
        home.mealPlan += e
        mapOf("entry" to home.planEntryView(e), "message" to "${recipe?.name ?: note} planned.")
    }

    route("PUT", "api/v1/meal-plan/{id}") { call ->
        val home = call.planning()
        val e = home.entry(call.param("id"))
        val date = call.date("date") ?: e.date
        val meal = call.string("meal")?.takeIf { it in MEAL_SLOTS } ?: e.meal
        // A swap sends whatever holds the target slot to this entry's old one.
        if (call.bool("swap") == true) {
            home.mealPlan.filter { it !== e && it.date == date && it.meal == meal }.forEach { it.date = e.date; it.meal = e.meal }
        }
        e.date = date
        e.meal = meal
        call.long("servings")?.let { e.servings = it.toInt() }
        call.string("recipe_id")?.let { e.recipeId = home.recipe(it).id }
        call.string("note")?.let { e.note = it.trim().ifEmpty { null } }
        mapOf("entry" to home.planEntryView(e), "message" to "Moved.")
    }

    route("DELETE", "api/v1/meal-plan/{id}") { call ->
        val home = call.planning()
        home.mealPlan -= home.entry(call.param("id"))
        mapOf("message" to "Removed from the plan.")
    }

    route("POST", "api/v1/meal-plan/{id}/cooked") { call ->
        val home = call.paidHome
        val e = home.entry(call.param("id"))
        e.cooked = call.bool("cooked") ?: true
        val r = home.recipes.firstOrNull { it.id == e.recipeId }
        val used = if (e.cooked && call.bool("take_stock") == true && r != null) home.cookRecipe(r, e.servings ?: r.servings, store) else 0
        mapOf("message" to when {
            !e.cooked -> "Marked as not cooked."
            used > 0 -> "Cooked - $used item(s) taken from stock."
            else -> "Marked as cooked."
        })
    }

    route("POST", "api/v1/meal-plan/copy-week") { call ->
        val home = call.planning()
        val week = call.week()
        var added = 0
        for (e in home.planBetween(week.minusDays(7), 7)) {
            val date = e.date.plusDays(7)
            if (home.mealPlan.any { it.date == date && it.meal == e.meal }) continue
            home.mealPlan += PlanEntry(store.nextId(), date, e.meal).apply { recipeId = e.recipeId; note = e.note; servings = e.servings }
            added++
        }
        mapOf("added" to added, "message" to if (added == 0) "Nothing to copy from last week." else "Copied $added meal(s) from last week.")
    }

    route("POST", "api/v1/meal-plan/to-list") { call ->
        val home = call.paidHome
        val needs = mutableMapOf<Long, Double>()
        for (e in home.planBetween(call.week(), 7).filter { !it.cooked }) {
            val r = home.recipes.firstOrNull { it.id == e.recipeId } ?: continue
            r.needs(e.servings ?: r.servings, withOptional = false).forEach { (line, need) -> needs.merge(line.productId!!, need, Double::plus) }
        }
        val short = needs.mapValues { (id, need) -> need - home.stockOf(id) }.filter { it.value > 1e-9 }
        short.forEach { (id, amount) -> home.shortfallToList(id, amount, store) }
        mapOf("added" to short.size, "message" to if (short.isEmpty()) "You have everything for this week." else "Added ${short.size} item(s) to the shopping list.")
    }
}
