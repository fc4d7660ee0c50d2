/*
 * Wraps StockViewModel.purchase as a no-argument function object, forwarding every call.
 */
package za.co.galbetro.pantry.ui.stock

class PurchaseRef(private val viewModel: StockViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.purchase()
    }
}
