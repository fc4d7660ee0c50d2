/*
 * Wraps StockViewModel.updateQuickMin as a function object, passing each Double value straight
 * through.
 */
package za.co.galbetro.pantry.ui.stock

class UpdateQuickMinRef(private val viewModel: StockViewModel) : (Double) -> Unit {
    override fun invoke(value: Double) {
        viewModel.updateQuickMin(value)
    }
}
