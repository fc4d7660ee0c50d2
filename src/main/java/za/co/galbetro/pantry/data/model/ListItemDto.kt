/*
 * Holds one list item as a data class: only id is non-null, and groupIcon, photoUrl, historyLine
 * and cheapestLine default to null when omitted.
 */
package za.co.galbetro.pantry.data.model

data class ListItemDto(
    val id: String, val productId: String?, val title: String?, val note: String?,
    val amount: Double?, val amountLabel: String?, val group: String?,
    val groupIcon: String? = null,
    val done: Boolean?, val autoAdded: Boolean?,
    val photoUrl: String? = null,
    val historyLine: String? = null,
    val cheapestLine: String? = null)
