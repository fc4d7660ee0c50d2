/*
 * Wraps StockViewModel.startPurchase as a no-argument function object, forwarding every call.
 */
package za.co.galbetro.pantry.ui.stock

class StartPurchaseRef(private val viewModel: StockViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startPurchase()
    }
}
