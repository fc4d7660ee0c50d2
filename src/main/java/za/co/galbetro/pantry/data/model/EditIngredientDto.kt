/*
 * Carries an ingredient's editable fields; every one is nullable, so any of them can be left
 * unset.
 */
package za.co.galbetro.pantry.data.model

data class EditIngredientDto(
    val productId: String?,
    val name: String?,
    val note: String?,
    val amount: Double?,
    val unit: String?,
    val optional: Boolean?,
)
