// Stand-in for the app's REST server (tests and local runs only): the in-memory state of the whole
// domain as plain classes, the id counter, and the loader that fills it from stubs/seed.json.
package stubserver

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime

/** The one notion of "today" the stand-in uses for dates and labels. */
fun today(): LocalDate = LocalDate.now()

/** Monday of the week holding [d]. */
fun mondayOf(d: LocalDate): LocalDate = d.minusDays((d.dayOfWeek.value - 1).toLong())

class User(val id: Long, var name: String, var email: String, var password: String) {
    /** When set, login asks for this code as the authenticator code. */
    var authenticatorCode: String? = null
    var emailVerified = true
    /** The home this user last opened (GET home) or joined; null until one is chosen. */
    var currentHomeId: String? = null
}

class Member(val userId: Long, var role: String)

class Invitation(
    val id: Long,
    val homeId: String,
    val email: String,
    var role: String,
    val invitedBy: Long,
    var expiresAt: LocalDate,
) {
    /** pending, accepted, declined or cancelled. */
    var status = "pending"
    fun isOpen() = status == "pending" && !expiresAt.isBefore(today())
}

class Location(val id: Long, var name: String, var isFreezer: Boolean = false, var icon: String? = null)

class QtyUnit(val id: Long, var name: String, var namePlural: String? = null)

class Group(val id: Long, var name: String, var icon: String? = null)

class Shop(val id: Long, var name: String) {
    var isDefault = false
    var groceries = true
    var fuel = false
}

class Product(val id: Long, var name: String) {
    var groupId: Long? = null
    var locationId: Long? = null
    var unitId: Long? = null
    var minStockAmount = 0.0
    var autoAddToList = true
    var defaultBestBeforeDays: Int? = null
    var bestBeforeDaysAfterOpen: Int? = null
    var bestBeforeDaysAfterFreezing: Int? = null
    val barcodes = mutableListOf<String>()
    var imageUrl: String? = null
    var photoUrl: String? = null
}

class StockEntry(val id: Long, val productId: Long, var amount: Double) {
    var locationId: Long? = null
    var bestBeforeDate: LocalDate? = null
    var purchasedDate: LocalDate = today()
    var openedDate: LocalDate? = null
    /** Price per unit, in cents. */
    var priceCents: Long? = null
    var shopId: Long? = null
}

/** One line of the price/history log: purchase, consume, spoil or open. */
class LogEntry(val id: Long, val productId: Long, val kind: String, val amount: Double, val date: LocalDate) {
    /** Price per unit, in cents (purchases). */
    var priceCents: Long? = null
    var shopId: Long? = null
    var correlationId: String? = null
}

class ShoppingList(val id: Long, var name: String, var isDefault: Boolean = false) {
    val items = mutableListOf<ListItem>()
}

class ListItem(val id: Long, var productId: Long?, var note: String?, var amount: Double) {
    var done = false
    var autoAdded = false
}

class Vehicle(val id: Long, var name: String) {
    var kind = "car"
    var make: String? = null
    var model: String? = null
    var year: Int? = null
    var registration: String? = null
    var fuelType: String? = null
    /** The odometer as entered on the vehicle itself; its entries may have moved it on since. */
    var odometerKm = 0L
    var tankLitres: Double? = null
    var photoUrl: String? = null
    val fills = mutableListOf<Fill>()
    val trips = mutableListOf<Trip>()
    val events = mutableListOf<VehicleEvent>()
    val items = mutableListOf<ServiceItem>()
}

class Fill(val id: Long, val date: LocalDate, val odometerKm: Long, val litres: Double, val totalCents: Long) {
    var fuelType: String? = null
    var fullTank = true
    var station: String? = null
    var oilLitres: Double? = null
    var oilCents: Long? = null
    var tyresChecked = false
    var tyreNote: String? = null
}

class Trip(val id: Long, val date: LocalDate, val odoStart: Long, val odoEnd: Long, val business: Boolean) {
    var fromPlace: String? = null
    var toPlace: String? = null
    var reason: String? = null
}

/** Oil, tyres, service, licence, battery or other. */
class VehicleEvent(val id: Long, val type: String, val date: LocalDate) {
    var odometerKm: Long? = null
    var quantity: Double? = null
    var costCents: Long? = null
    var provider: String? = null
    var note: String? = null
}

/** A service reminder, due every [intervalKm] and/or [intervalMonths] after it was last done. */
class ServiceItem(val id: Long, var name: String, var lastDoneKm: Long, var lastDoneDate: LocalDate) {
    var intervalKm: Long? = null
    var intervalMonths: Int? = null
    var warningPct = 10
}

class FuelType(val key: String, val label: String)
class VehicleKind(val key: String, val label: String, val emoji: String)
class ReminderTemplate(val name: String, val intervalKm: Long?, val intervalMonths: Int?, val defaultOn: Boolean)

class Meter(val id: Long, var name: String) {
    var utility = "electricity"
    /** conventional or prepaid. */
    var mode = "conventional"
    var unit = "kWh"
    var meterNumber: String? = null
    var reminderDays: Int? = null
    var unitPriceCents: Long? = null
    var photoUrl: String? = null
    val entries = mutableListOf<MeterEntry>()
}

/** A reading (on a prepaid meter: the balance shown) or a prepaid purchase of [value] units. */
class MeterEntry(val id: Long, val type: String, val recordedAt: LocalDateTime, val value: Double) {
    var amountCents: Long? = null
    var token: String? = null
    var note: String? = null
    var photoUrl: String? = null
    var opUuid: String? = null
}

class Recipe(val id: Long, var name: String, var servings: Int = 4) {
    var category: String? = null
    var description: String? = null
    var prepMinutes: Int? = null
    /** One step per line. */
    var instructions: String? = null
    var tags: List<String> = emptyList()
    val lines = mutableListOf<RecipeLine>()
    var photoUrl: String? = null
    var imageUrl: String? = null
    var sourceUrl: String? = null
    var shared = false
    /** The community recipe this one was saved from (copies keep it). */
    var communityId: Long? = null
    /** The recipe this one is a copy of. */
    var originalId: Long? = null
}

/** One ingredient: a product (tracked in stock) or, without one, a note that is only text. */
class RecipeLine(var productId: Long?, var note: String?, var amount: Double, var optional: Boolean = false)

class PlanEntry(val id: Long, var date: LocalDate, var meal: String) {
    var recipeId: Long? = null
    var note: String? = null
    var servings: Int? = null
    var cooked = false
}

/** A recipe a home shared with every home. */
class CommunityRecipe(val id: Long, val homeId: String, val recipeId: Long) {
    var createdAt: LocalDate = today()
    /** Stars by home id: one rating per home. */
    val ratings = mutableMapOf<String, Int>()
    var saveCount = 0
    val reports = mutableListOf<String>()
}

class Home(val id: String, var name: String) {
    /** Design decision 3: every home is on the free plan; only tests set this. */
    var paid = false
    var currency = "ZAR"
    var timezone = "Africa/Johannesburg"
    var expiryWarningDays = 3
    val members = mutableListOf<Member>()
    val locations = mutableListOf<Location>()
    val units = mutableListOf<QtyUnit>()
    val groups = mutableListOf<Group>()
    val shops = mutableListOf<Shop>()
    var lastShopId: Long? = null
    val products = mutableListOf<Product>()
    val entries = mutableListOf<StockEntry>()
    val log = mutableListOf<LogEntry>()
    val lists = mutableListOf<ShoppingList>()
    /** op_uuids already applied in this home (sync and stock actions dedupe on them). */
    val appliedOps = mutableSetOf<String>()
    /** How to reverse each stock action, by its correlation id (POST stock/undo). */
    val undoSteps = mutableMapOf<String, MutableList<() -> Unit>>()
    val vehicles = mutableListOf<Vehicle>()
    val meters = mutableListOf<Meter>()
    val recipes = mutableListOf<Recipe>()
    val mealPlan = mutableListOf<PlanEntry>()
    /** Ingredient name (lower case) → the product this home matched it to, for imports and saves. */
    val ingredientChoices = mutableMapOf<String, Long>()

    fun roleOf(userId: Long): String? = members.firstOrNull { it.userId == userId }?.role
    fun isManager(userId: Long) = roleOf(userId) in setOf("owner", "admin")
    fun owner(): Member? = members.firstOrNull { it.role == "owner" }

    fun location(id: Long?) = locations.firstOrNull { it.id == id }
    fun unit(id: Long?) = units.firstOrNull { it.id == id }
    fun group(id: Long?) = groups.firstOrNull { it.id == id }
    fun shop(id: Long?) = shops.firstOrNull { it.id == id }
    fun product(id: Long?) = products.firstOrNull { it.id == id }
    fun list(id: Long?) = lists.firstOrNull { it.id == id }
    fun defaultList() = lists.firstOrNull { it.isDefault } ?: lists.firstOrNull()
    fun listItem(id: Long?): ListItem? = lists.asSequence().flatMap { it.items }.firstOrNull { it.id == id }

    /** Entries of a product that still hold something. */
    fun entriesOf(productId: Long) = entries.filter { it.productId == productId && it.amount > 0 }
    fun stockOf(productId: Long) = entriesOf(productId).sumOf { it.amount }
}

class CatalogueItem(
    val id: Long,
    val barcode: String,
    val name: String,
    val brand: String?,
    val groupName: String?,
    val imageUrl: String?,
    val defaultBestBeforeDays: Int?,
)

/** A loose-item template; group, unit and location are names matched against the home's. */
class LooseTemplate(
    val name: String,
    val emoji: String?,
    val group: String?,
    val unit: String?,
    val location: String?,
    val days: Int?,
)

class MealIngredient(val name: String, val measure: String?)

class Meal(
    val id: String,
    val name: String,
    val category: String?,
    val area: String?,
    val thumb: String?,
    val ingredients: List<MealIngredient>,
    val instructions: String?,
)

class AppLatest(
    val versionCode: Int,
    val versionName: String,
    val notes: String?,
    val size: String?,
    val releasedAt: String?,
    val url: String?,
)

class Store {
    val users = mutableListOf<User>()
    val homes = mutableListOf<Home>()
    val invitations = mutableListOf<Invitation>()
    /** Issued bearer tokens → user id. */
    val tokens = mutableMapOf<String, Long>()
    /** Uploaded photos by id, served at photos/{id}.jpg. */
    val photos = mutableMapOf<String, ByteArray>()
    val catalogue = mutableListOf<CatalogueItem>()
    val looseTemplates = mutableListOf<LooseTemplate>()
    val meals = mutableListOf<Meal>()
    val community = mutableListOf<CommunityRecipe>()
    val fuelTypes = mutableListOf<FuelType>()
    val vehicleKinds = mutableListOf<VehicleKind>()
    val reminderTemplates = mutableListOf<ReminderTemplate>()
    var appLatest: AppLatest? = null

    private var lastId = 0L
    /** One counter for every numeric id, so ids never collide across kinds or homes. */
    fun nextId(): Long = ++lastId

    fun user(id: Long?) = users.firstOrNull { it.id == id }
    fun userByEmail(email: String?) = users.firstOrNull { it.email.equals(email?.trim(), ignoreCase = true) }
    fun home(id: String?) = homes.firstOrNull { it.id == id }
    fun homesOf(user: User) = homes.filter { h -> h.members.any { it.userId == user.id } }

    companion object {
        fun load(file: File): Store = Store().apply { seed(Gson().fromJson(file.readText(), mapType)) }
        private val mapType = object : TypeToken<Map<String, Any?>>() {}.type
    }

    private fun seed(s: Map<String, Any?>) {
        val day = { m: Map<String, Any?>, key: String -> m.long(key)?.let { today().plusDays(it) } }
        for (u in s.objs("users")) {
            users += User(nextId(), u.string("name")!!, u.string("email")!!, u.string("password")!!).apply {
                authenticatorCode = u.string("authenticator_code")
            }
        }
        for (h in s.objs("homes")) {
            val home = Home(h.string("id")!!, h.string("name")!!)
            homes += home
            h.long("expiry_warning_days")?.let { home.expiryWarningDays = it.toInt() }
            for (m in h.objs("members")) home.members += Member(userByEmail(m.string("email"))!!.id, m.string("role")!!)
            for (l in h.objs("locations"))
                home.locations += Location(nextId(), l.string("name")!!, l.bool("is_freezer") == true, l.string("icon"))
            for (u in h.objs("units")) home.units += QtyUnit(nextId(), u.string("name")!!, u.string("name_plural"))
            for (g in h.objs("groups")) home.groups += Group(nextId(), g.string("name")!!, g.string("icon"))
            for (sh in h.objs("shops")) home.shops += Shop(nextId(), sh.string("name")!!).apply {
                isDefault = sh.bool("is_default") == true
                groceries = sh.bool("groceries") ?: true
                fuel = sh.bool("fuel") == true
            }
            val shopNamed = { name: String? -> home.shops.firstOrNull { it.name == name }?.id }
            home.lastShopId = shopNamed(h.string("last_shop"))
            for (p in h.objs("products")) {
                val product = Product(nextId(), p.string("name")!!).apply {
                    groupId = home.groups.firstOrNull { it.name == p.string("group") }?.id
                    locationId = home.locations.firstOrNull { it.name == p.string("location") }?.id
                    unitId = home.units.firstOrNull { it.name == p.string("unit") }?.id
                    minStockAmount = p.double("min_stock_amount") ?: 0.0
                    autoAddToList = p.bool("auto_add_to_list") ?: true
                    defaultBestBeforeDays = p.long("default_best_before_days")?.toInt()
                    bestBeforeDaysAfterOpen = p.long("best_before_days_after_open")?.toInt()
                    bestBeforeDaysAfterFreezing = p.long("best_before_days_after_freezing")?.toInt()
                    barcodes += p.list("barcodes").map { it.toString() }
                    imageUrl = p.string("image_url")
                }
                home.products += product
                // Each seeded stock entry is also a purchase in the log; "history" adds purchases
                // already used up.
                for (e in p.objs("stock")) {
                    val entry = StockEntry(nextId(), product.id, e.double("amount")!!).apply {
                        locationId = product.locationId
                        bestBeforeDate = day(e, "best_before_in_days")
                        purchasedDate = day(e, "purchased_in_days") ?: today()
                        openedDate = day(e, "opened_in_days")
                        priceCents = e.long("price_cents")
                        shopId = shopNamed(e.string("shop"))
                    }
                    home.entries += entry
                    home.log += LogEntry(nextId(), product.id, "purchase", entry.amount, entry.purchasedDate).apply {
                        priceCents = entry.priceCents
                        shopId = entry.shopId
                    }
                }
                for (e in p.objs("history")) {
                    home.log += LogEntry(nextId(), product.id, "purchase", e.double("amount")!!, day(e, "purchased_in_days")!!).apply {
                        priceCents = e.long("price_cents")
                        shopId = shopNamed(e.string("shop"))
                    }
                }
            }
            for (r in h.objs("recipes")) {
                home.recipes += Recipe(nextId(), r.string("name")!!, r.long("servings")?.toInt() ?: 4).apply {
                    category = r.string("category")
                    prepMinutes = r.long("prep_minutes")?.toInt()
                    instructions = r.string("instructions")
                    for (i in r.objs("ingredients")) {
                        lines += RecipeLine(home.products.firstOrNull { it.name == i.string("product") }?.id, i.string("note"),
                            i.double("amount") ?: 1.0, i.bool("optional") == true)
                    }
                    shared = r.obj("community") != null
                }
                // A shared recipe is in the community, with the saves, ratings and age it was seeded with.
                r.obj("community")?.let { c ->
                    community += CommunityRecipe(nextId(), home.id, home.recipes.last().id).apply {
                        saveCount = c.long("save_count")?.toInt() ?: 0
                        c.list("ratings").forEachIndexed { i, stars -> ratings["seed-$i"] = (stars as Number).toInt() }
                        createdAt = today().minusDays(c.long("days_ago") ?: 0)
                    }
                }
            }
            for (l in h.objs("lists")) {
                val list = ShoppingList(nextId(), l.string("name")!!, l.bool("is_default") == true)
                for (i in l.objs("items")) {
                    list.items += ListItem(
                        nextId(),
                        home.products.firstOrNull { it.name == i.string("product") }?.id,
                        i.string("note"),
                        i.double("amount") ?: 1.0,
                    ).apply {
                        done = i.bool("done") == true
                        autoAdded = i.bool("auto_added") == true
                    }
                }
                home.lists += list
            }
        }
        for (i in s.objs("invitations")) {
            invitations += Invitation(
                nextId(), i.string("home")!!, i.string("email")!!, i.string("role")!!,
                userByEmail(i.string("invited_by"))!!.id, day(i, "expires_in_days")!!,
            )
        }
        for (c in s.objs("catalogue")) {
            catalogue += CatalogueItem(
                nextId(), c.string("barcode")!!, c.string("name")!!, c.string("brand"), c.string("group_name"),
                c.string("image_url"), c.long("default_best_before_days")?.toInt(),
            )
        }
        for (t in s.objs("loose_items")) {
            looseTemplates += LooseTemplate(
                t.string("name")!!, t.string("emoji"), t.string("group"), t.string("unit"), t.string("location"),
                t.long("days")?.toInt(),
            )
        }
        for (m in s.objs("meals")) {
            meals += Meal(
                m.string("id")!!, m.string("name")!!, m.string("category"), m.string("area"), m.string("thumb"),
                m.objs("ingredients").map { MealIngredient(it.string("name")!!, it.string("measure")) },
                m.string("instructions"),
            )
        }
        for (f in s.objs("fuel_types")) fuelTypes += FuelType(f.string("key")!!, f.string("label")!!)
        for (k in s.objs("vehicle_kinds")) vehicleKinds += VehicleKind(k.string("key")!!, k.string("label")!!, k.string("emoji")!!)
        for (t in s.objs("reminder_templates")) {
            reminderTemplates += ReminderTemplate(
                t.string("name")!!, t.long("interval_km"), t.long("interval_months")?.toInt(), t.bool("default_on") == true,
            )
        }
        s.obj("app_latest")?.let {
            appLatest = AppLatest(
                it.long("version_code")!!.toInt(), it.string("version_name")!!, it.string("notes"), it.string("size"),
                it.string("released_at"), it.string("url"),
            )
        }
    }
}

// ---- Reading JSON maps (request bodies and the seed): numbers may come as Double or String ----

fun Map<String, Any?>.string(key: String): String? = when (val v = this[key]) {
    null -> null
    is Double -> if (v % 1.0 == 0.0 && Math.abs(v) < 1e15) v.toLong().toString() else v.toString()
    else -> v.toString()
}

fun Map<String, Any?>.double(key: String): Double? = when (val v = this[key]) {
    is Number -> v.toDouble()
    is String -> v.trim().replace(',', '.').toDoubleOrNull()
    else -> null
}

fun Map<String, Any?>.long(key: String): Long? = when (val v = this[key]) {
    is Number -> v.toLong()
    is String -> v.trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
    else -> null
}

fun Map<String, Any?>.bool(key: String): Boolean? = when (val v = this[key]) {
    is Boolean -> v
    is Number -> v.toDouble() != 0.0
    is String -> when (v.trim().lowercase()) {
        "true", "1", "yes", "on" -> true
        "false", "0", "no", "off" -> false
        else -> null
    }
    else -> null
}

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.list(key: String): List<Any?> = this[key] as? List<Any?> ?: emptyList()

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.obj(key: String): Map<String, Any?>? = this[key] as? Map<String, Any?>

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.objs(key: String): List<Map<String, Any?>> = list(key).mapNotNull { it as? Map<String, Any?> }
