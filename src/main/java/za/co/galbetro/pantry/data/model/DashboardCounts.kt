/*
 * Holds nullable dashboard counts; valueCents defaults to null when omitted.
 */
package za.co.galbetro.pantry.data.model

data class DashboardCounts(
    val expired: Int?,
    val soon: Int?,
    val belowMin: Int?,
    val inStock: Int?,
    val shoppingList: Int?,
    val valueCents: Long? = null,
)
