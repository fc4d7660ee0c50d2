/*
 * Wraps StockViewModel.setSearch as a function object, passing each query string straight through.
 */
package za.co.galbetro.pantry.ui.stock

class SetSearchRef(private val viewModel: StockViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.setSearch(query)
    }
}
