/*
 * Wraps StockViewModel.cancelPurchase as a no-argument function object, forwarding every call.
 */
package za.co.galbetro.pantry.ui.stock

class CancelPurchaseRef(private val viewModel: StockViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cancelPurchase()
    }
}
