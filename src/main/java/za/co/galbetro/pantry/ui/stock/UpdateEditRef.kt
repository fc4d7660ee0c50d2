/*
 * Wraps StockViewModel.updateEdit as a function object, passing each ProductEdit straight through.
 */
package za.co.galbetro.pantry.ui.stock

class UpdateEditRef(private val viewModel: StockViewModel) : (ProductEdit) -> Unit {
    override fun invoke(edit: ProductEdit) {
        viewModel.updateEdit(edit)
    }
}
