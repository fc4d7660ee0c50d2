/*
 * Immutable state for the stock screen. Every field has a default, so StockState() is the empty
 * starting state, and updates are made by copying it with changed values.
 */
package za.co.galbetro.pantry.ui.stock

import za.co.galbetro.pantry.data.model.DashboardResponse
import za.co.galbetro.pantry.data.model.ProductDetailResponse
import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.ui.PurchaseDraft

/**
 * Nullable fields start as null and rows start empty. filter starts at StockFilter.InStock, and
 * loaded and canManage start as false.
 */
data class StockState(
    val rows: List<ProductDto> = emptyList(),
    val search: String = "",
    val filter: StockFilter = StockFilter.InStock,
    val loaded: Boolean = false,
    val detail: ProductDetailResponse? = null,
    val purchase: PurchaseDraft? = null,
    val undoId: String? = null,
    val dashboard: DashboardResponse? = null,
    val canManage: Boolean = false,
    val ownerName: String? = null,
    val edit: ProductEdit? = null,
    val quickMin: QuickMin? = null,
    val blocked: String? = null,
)
