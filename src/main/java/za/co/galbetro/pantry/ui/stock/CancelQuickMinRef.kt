/*
 * Wraps StockViewModel.cancelQuickMin as a no-argument function object, forwarding every call.
 */
package za.co.galbetro.pantry.ui.stock

class CancelQuickMinRef(private val viewModel: StockViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cancelQuickMin()
    }
}
