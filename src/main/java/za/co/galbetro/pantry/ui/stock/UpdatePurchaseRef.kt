/*
 * Wraps StockViewModel.updatePurchase as a function object, passing each PurchaseDraft through to
 * it unchanged.
 */
package za.co.galbetro.pantry.ui.stock

import za.co.galbetro.pantry.ui.PurchaseDraft

class UpdatePurchaseRef(private val viewModel: StockViewModel) : (PurchaseDraft) -> Unit {
    override fun invoke(draft: PurchaseDraft) {
        viewModel.updatePurchase(draft)
    }
}
