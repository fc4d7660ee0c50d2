/*
 * Describes one stored entry: id is its only non-null field, dates stay unparsed strings, price is
 * whole cents, and only locationIcon has a default (null), so callers may omit it.
 */
package za.co.galbetro.pantry.data.model

data class EntryDto(
    val id: String,
    val amount: Double?,
    val locationId: String?,
    val location: String?,
    val bestBeforeDate: String?,
    val expiryLabel: String?,
    val locationIcon: String? = null,
    val purchasedDate: String?,
    val openedDate: String?,
    val priceCents: Long?,
)
