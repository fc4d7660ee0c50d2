/*
 * Holds an ingredient sheet's form state, all as text or flags; index may be null, and the amount
 * starts as "1".
 */
package za.co.galbetro.pantry.ui.modules

data class IngSheet(
    val index: Int?,
    val query: String = "",
    val productId: String? = null,
    val name: String = "",
    val unit: String? = null,
    val amount: String = "1",
    val optional: Boolean = false,
    val createProduct: Boolean = false,
    val hint: String? = null,
)
