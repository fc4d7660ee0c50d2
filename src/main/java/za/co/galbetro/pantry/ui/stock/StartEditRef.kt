/*
 * Wraps StockViewModel.startEdit as a no-argument function object, forwarding every call.
 */
package za.co.galbetro.pantry.ui.stock

class StartEditRef(private val viewModel: StockViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.startEdit()
    }
}
