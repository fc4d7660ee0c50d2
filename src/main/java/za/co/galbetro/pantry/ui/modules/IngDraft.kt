/*
 * Holds one ingredient row's form values: amount is kept as text, and productId, unit and hint may
 * be null.
 */
package za.co.galbetro.pantry.ui.modules

data class IngDraft(
    val key: Long,
    val productId: String?,
    val name: String,
    val unit: String?,
    val amount: String,
    val optional: Boolean = false,
    val createProduct: Boolean = false,
    val hint: String? = null,
)
