/*
 * Draws list entry i as a StockRow for items[i], sending its quick-minus tap and row click to the
 * view model.
 */
package za.co.galbetro.pantry.ui.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import za.co.galbetro.pantry.data.model.ProductDto

class StockItemContent(
    private val items: List<ProductDto>,
    private val vm: StockViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be inside items; each row's lambdas capture that row's own product p.
        val p = items[i]
        StockRow(
            p = p,
            onQuickMinus = { vm.startQuickMin(p) },
            onClickRow = { vm.openProduct(p.id) },
        )
    }
}
