/*
 * Wraps StockViewModel.saveQuickMin as a no-argument function object, forwarding every call.
 */
package za.co.galbetro.pantry.ui.stock

class SaveQuickMinRef(private val viewModel: StockViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveQuickMin()
    }
}
