/*
 * Wraps StockViewModel.cancelEdit as a no-argument function object, forwarding every call.
 */
package za.co.galbetro.pantry.ui.stock

class CancelEditRef(private val viewModel: StockViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.cancelEdit()
    }
}
