package za.co.galbetro.pantry.ui

import java.util.UUID

import za.co.galbetro.pantry.data.model.PurchaseRequest

/**
 * Everything other than product + amount that a purchase submission can carry: expiry,
 * storage location, a price, and which shop it was bought from. Held as one value so it can be
 * threaded through as a single thing instead of loose params.
 *
 * Deliberately a UI model, not the wire type: [bestBefore] is a [BestBefore], not the date or
 * "never" string, which only exists inside [toRequest].
 */
data class PurchaseDraft(
    val amount: Double = 1.0,
    val bestBefore: BestBefore = BestBefore.Default,
    /** A storage location id, or null for none. */
    val locationId: String? = null,
    /** Free text — "1299", "12.99", "R12.99". The request takes integer cents, so this is parsed
     *  and rescaled in [toRequest]. */
    val priceText: String = "",
    /** An existing shop's id, or null while [newShop] is on or nothing has been picked yet. */
    val shopId: String? = null,
    /** A brand-new shop's name — only read when [newShop] is on. */
    val shopName: String = "",
    /** The shop picker is in "new shop" mode, so [shopName] is used instead of [shopId]. */
    val newShop: Boolean = false,
    /** What [priceText] actually is: `false` a price per item, `true` a total for the whole
     *  purchase, divided down by [amount] before it is converted. */
    val priceIsTotal: Boolean = false,
) {
    /** False while "new shop" mode is on but no name has been typed yet. */
    val hasShop: Boolean get() = if (newShop) shopName.isNotBlank() else shopId != null

    /**
     * Builds the wire request. For example, priceText "R24,00" as a total with amount 2 becomes
     * 24.0, then 12.0, then priceCents 1200. A blank or unparseable price gives null priceCents. A
     * total is left undivided when amount is zero or less. Each call makes a new idempotency key,
     * so build once per submission and reuse the result on retries.
     */
    fun toRequest(productId: String): PurchaseRequest = PurchaseRequest(
        productId = productId,
        amount = amount,
        bestBeforeDate = when (bestBefore) {
            // Default sends no best-before value at all, rather than a date.
            BestBefore.Default -> null
            // Never goes out as the literal "never", while On sends the date's toString form.
            BestBefore.Never -> "never"
            is BestBefore.On -> bestBefore.date.toString()
        },
        locationId = locationId,
        // Commas become decimal points and the currency "R" is dropped before parsing. A total is
        // divided by the unit count after parsing and before rounding to cents.
        priceCents = priceText.replace(",", ".").replace("R", "").trim()
            .toDoubleOrNull()?.let { if (priceIsTotal && amount > 0) it / amount else it }?.let { Math.round(it * 100.0) },
        // A fresh key for each request built from this draft.
        opUuid = UUID.randomUUID().toString(),
        // An existing shop goes by id, a new one by its trimmed name.
        shopId = if (newShop) null else shopId,
        shopName = if (newShop) shopName.trim() else null,
    )
}
