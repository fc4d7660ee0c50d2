// Stand-in for the app's REST server (tests and local runs only): the JSON views shared by the
// areas — user, home, member and product (ProductDto with its computed stock figures) — and the
// amount and expiry labels.
package stubserver

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Free-plan limits shown as usage rows (paid homes have none). */
val FREE_LIMITS = linkedMapOf("products" to 100, "members" to 4, "vehicles" to 1, "meters" to 2)

fun userView(u: User) = mapOf("id" to u.id, "name" to u.name, "email" to u.email, "email_verified" to u.emailVerified)

fun homeView(h: Home, u: User) = mapOf(
    "id" to h.id,
    "name" to h.name,
    "role" to h.roleOf(u.id),
    "plan_status" to if (h.paid) "active" else "free",
    "plan_name" to if (h.paid) "Paid" else "Free",
    "is_paid" to h.paid,
    "currency" to h.currency,
    "timezone" to h.timezone,
    "expiry_warning_days" to h.expiryWarningDays,
)

fun roleLabel(role: String?) = role?.replaceFirstChar { it.uppercase() }

fun Home.canManage(u: User) = isManager(u.id)

fun Store.ownerName(h: Home) = user(h.owner()?.userId)?.name

/** Drops a trailing ".0": 2.0 → "2", 0.5 → "0.5". */
fun fmt(v: Double): String = if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()

/** "2 L", "1 pack", "3 packs". */
fun Home.amountLabel(amount: Double, unitId: Long?): String {
    val u = unit(unitId) ?: return fmt(amount)
    return "${fmt(amount)} ${if (amount == 1.0) u.name else u.namePlural ?: u.name}"
}

/** "expired" before today, "soon" within the warning days, else null. */
fun Home.expiryOf(date: LocalDate?): String? {
    val days = date?.let { ChronoUnit.DAYS.between(today(), it) } ?: return null
    return when {
        days < 0 -> "expired"
        days <= expiryWarningDays -> "soon"
        else -> null
    }
}

/** "Expired 1 day ago", "Expires today", "Expires in 2 days". */
fun expiryLabel(date: LocalDate?): String? {
    val days = date?.let { ChronoUnit.DAYS.between(today(), it) } ?: return null
    val n = { k: Long -> if (k == 1L) "1 day" else "$k days" }
    return when {
        days < 0 -> "Expired ${n(-days)} ago"
        days == 0L -> "Expires today"
        else -> "Expires in ${n(days)}"
    }
}

/** A product's stock as the lists, filters and counts see it. */
class Figures(
    val amount: Double,
    val opened: Double,
    val nextBestBefore: LocalDate?,
    val expiry: String?,
    val belowMin: Boolean,
    val valueCents: Long,
)

fun Home.figures(p: Product): Figures {
    val held = entriesOf(p.id)
    val amount = held.sumOf { it.amount }
    val next = held.mapNotNull { it.bestBeforeDate }.minOrNull()
    return Figures(
        amount = amount,
        opened = held.filter { it.openedDate != null }.sumOf { it.amount },
        nextBestBefore = next,
        expiry = if (amount > 0) expiryOf(next) else null,
        belowMin = p.minStockAmount > 0 && amount < p.minStockAmount,
        valueCents = Math.round(held.sumOf { it.amount * (it.priceCents ?: 0L) }),
    )
}

/** ProductDto. */
fun Home.productView(p: Product): Map<String, Any?> {
    val f = figures(p)
    val g = group(p.groupId)
    val l = location(p.locationId)
    val u = unit(p.unitId)
    return mapOf(
        "id" to p.id.toString(),
        "name" to p.name,
        "product_group_id" to p.groupId?.toString(),
        "quantity_unit_id" to p.unitId?.toString(),
        "auto_add_to_list" to p.autoAddToList,
        "best_before_days_after_freezing" to p.bestBeforeDaysAfterFreezing,
        "group" to g?.name,
        "group_icon" to g?.icon,
        "location_id" to p.locationId?.toString(),
        "location" to l?.name,
        "location_icon" to l?.icon,
        "unit" to u?.name,
        "unit_plural" to (u?.namePlural ?: u?.name),
        "min_stock_amount" to p.minStockAmount,
        "default_best_before_days" to p.defaultBestBeforeDays,
        "default_best_before_date" to p.defaultBestBeforeDays?.takeIf { it > 0 }
            ?.let { today().plusDays(it.toLong()).toString() },
        "best_before_days_after_open" to p.bestBeforeDaysAfterOpen,
        "barcodes" to p.barcodes.toList(),
        "image_url" to p.imageUrl,
        "photo_url" to p.photoUrl,
        "amount" to f.amount,
        "amount_label" to amountLabel(f.amount, p.unitId),
        "amount_in_stock" to f.amount,
        "opened" to f.opened,
        "next_best_before" to f.nextBestBefore?.toString(),
        "expiry" to f.expiry,
        "expiry_label" to if (f.amount > 0) expiryLabel(f.nextBestBefore) else null,
        "below_min" to f.belowMin,
        "value_cents" to f.valueCents,
    )
}
