/*
 * Wraps StockViewModel.saveEdit as a no-argument function object, forwarding every call.
 */
package za.co.galbetro.pantry.ui.stock

class SaveEditRef(private val viewModel: StockViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveEdit()
    }
}
