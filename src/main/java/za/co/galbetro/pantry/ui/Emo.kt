package za.co.galbetro.pantry.ui

/**
 * Small picker for emoji icons — just emoji text, no bitmaps.
 */
object Emo {
    const val LIST = "🛒"
    const val SCAN = "📷"
    const val WEB = "🌐"
    const val PLAN = "⭐"
    const val RECIPES = "📖"
    const val MEALS = "🍲"

    // Groups / actions
    const val MEMBERS = "👨‍👩‍👧"
    const val BELL = "🔔"
    const val INVITE = "✉️"
    const val LOGOUT = "🚪"
    const val SYNC = "☁️"

    // Pantry signals
    const val EXPIRED = "🗑️"
    const val EXPIRING = "⏳"
    const val LOW = "📉"

    // Car, fuel, home
    const val VEHICLES = "🚗"
    const val USE = "🍽️"
    const val HOME = "🏠"
    const val METERS = "⚡"

    const val FUEL = "⛽"
    const val MEAL_PLAN = "🗓️"
    const val PROFILE = "👤"

    // Vehicle event types
    const val SERVICE = "🔧"
    const val TYRES = "🛞"
    const val OIL = "🛢️"

    // Business mode
    const val BUSINESS = "💼"

    // Personal-account module
    const val GROCERIES = "🧺"   // groceries list
    const val PURCHASE = "🛍️"    // log a purchase
    const val TRIP = "🛣️"        // log a trip
    const val VALUE = "💰"       // monthly value
    /** Icon for a vehicle event type (service / tyres / oil / licence / battery / other). */
    fun vehicleEvent(type: String?): String = when (type?.lowercase()) {
        "service" -> SERVICE
        "tyres", "tyre" -> TYRES
        "oil" -> OIL
        "licence", "license" -> "📄"
        "battery" -> "🔋"
        else -> "🔩"
    }

    /** Icon for a utility. */
    fun utility(u: String?): String = when (u?.lowercase()) {
        "electricity" -> "⚡"
        "gas" -> "🔥"
        "water" -> "💧"
        "solar" -> "☀️"
        else -> "📟"
    }

    /** Icon for a household. Stored value wins; otherwise guess from the name. */
    fun group(name: String?, icon: String?): String = if (icon.isNullOrBlank()) guess(name) ?: "🧺" else icon

    /** Icon for a location (fridge, freezer, pantry, …). */
    fun location(name: String?, icon: String?): String = if (icon.isNullOrBlank()) guess(name) ?: "📦" else icon

    /**
     * First matching key wins, so list order settles overlaps: "Frozen veg" hits "veg" before
     * "frozen" and gets 🥦. Keys match anywhere in the name, so "Chest freezer" matches "freez".
     */
    private fun guess(name: String?): String? {
        // The name is lowercased once so that the lowercase keys match regardless of case. A null
        // name returns null, and the caller uses its default icon.
        val n = name?.lowercase() ?: return null
        // Keys are substrings, not whole words, so "household" matches "house". Some keys share an
        // icon so that related names get the same one.
        return listOf(
            "freez" to "❄️", "fridge" to "🧊", "pantry" to "🥫", "dairy" to "🥛", "milk" to "🥛",
            "meat" to "🥩", "fish" to "🐟", "fruit" to "🍎", "veg" to "🥦", "bread" to "🍞",
            "bak" to "🧁", "drink" to "🧃", "snack" to "🍪", "spice" to "🌶️", "pasta" to "🍝",
            "grain" to "🍝", "tin" to "🥫", "clean" to "🧽", "house" to "🧽", "care" to "🧴",
            "baby" to "🍼", "pet" to "🐾", "frozen" to "❄️", "braai" to "🔥", "breakfast" to "🥣",
            "health" to "💊", "other" to "🧺",
        ).firstOrNull { (k, _) -> n.contains(k) }?.second
    }
}
