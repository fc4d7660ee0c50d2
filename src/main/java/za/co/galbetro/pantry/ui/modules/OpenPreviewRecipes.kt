/*
 * Fetches a meal's import preview and fills in a product choice and a formatted amount for each
 * row, both keyed by row index.
 */
package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update
import za.co.galbetro.pantry.ui.formatAmount

internal suspend fun RecipesViewModel.openPreviewRecipes(mealId: String) {
    val resp = api.importPreview(mealId)
    _state.update {
        // Rows without a matched product fall back to free text
        val productById = resp.rows.orEmpty().withIndex().associate { row -> row.index to (row.value.productId ?: "text") }
        // Null rows give empty maps; the row at index 2 is key 2 in both choices and amounts.
        val amounts = resp.rows.orEmpty().withIndex().associate { row -> row.index to row.value.amount.formatAmount() }
        it.copy(preview = resp, choices = productById, amounts = amounts, locked = null)
    }
}
