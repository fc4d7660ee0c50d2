/*
 * Immutable snapshot of the scan screen: mode, lookup result, product or new draft, purchase and
 * consume inputs, progress flags and search.
 */
package za.co.galbetro.pantry.ui.scan

import za.co.galbetro.pantry.data.model.BarcodeResponse
import za.co.galbetro.pantry.data.model.LooseItemDto
import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.ui.PurchaseDraft

/**
 * Defaults give Purchase mode and a consume amount of 1.0; loose starts null, unlike results,
 * which starts empty.
 */
data class ScanState(
    val mode: ScanMode = ScanMode.Purchase,
    val looking: Boolean = false,
    val result: BarcodeResponse? = null,
    val product: ProductDto? = null,
    val newProduct: NewProductDraft? = null,
    val purchase: PurchaseDraft = PurchaseDraft(),
    val consumeAmount: Double = 1.0,
    val spoiled: Boolean = false,
    val busy: Boolean = false,
    val undoId: String? = null,
    val query: String = "",
    val results: List<ProductDto> = emptyList(),
    val searching: Boolean = false,
    val loose: List<LooseItemDto>? = null,
)
