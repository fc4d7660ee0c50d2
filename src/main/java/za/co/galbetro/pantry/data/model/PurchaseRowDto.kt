/*
 * One past purchase row; every field is nullable, so callers must handle missing values.
 */
package za.co.galbetro.pantry.data.model

data class PurchaseRowDto(
    val date: String?,
    val amount: Double?,
    val priceCents: Long?,
    val shop: String?
)
