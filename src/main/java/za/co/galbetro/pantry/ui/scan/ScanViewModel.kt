/*
 * Drives a scan screen in which a scanned barcode, a search pick or a typed name loads a product
 * or a new-product draft into one immutable ScanState that the UI observes. The user then creates,
 * buys or uses that product. Every change goes through _state.update copies, and master data
 * (locations, units, groups, shops) is read to pre-fill drafts. Purchases and consumes go through
 * onlineOrQueue with a payload and a label, and afterwards the state resets to a ready scanner
 * that keeps the mode. The busy and looking flags are set before each request and cleared in
 * finally blocks.
 */
package za.co.galbetro.pantry.ui.scan

import android.app.Application
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import za.co.galbetro.pantry.data.model.AddBarcodeRequest
import za.co.galbetro.pantry.data.model.AddLooseRequest
import za.co.galbetro.pantry.data.model.BarcodeResponse
import za.co.galbetro.pantry.data.model.ConsumeRequest
import za.co.galbetro.pantry.data.model.CreateProductRequest
import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.data.model.MasterData
import za.co.galbetro.pantry.ui.BaseViewModel
import za.co.galbetro.pantry.ui.PurchaseDraft
import za.co.galbetro.pantry.ui.formatAmount
import za.co.galbetro.pantry.ui.startPurchaseDraft
import za.co.galbetro.pantry.ui.toPayload

/**
 * Orchestrates the barcode-scan flow. The purchase/consume flows go through
 * [BaseViewModel.onlineOrQueue]; barcode lookup, the live product search,
 * product creation and the loose-items picker go straight through the API.
 * The search debounces 300 ms before it hits the API.
 */
class ScanViewModel(app: Application) : BaseViewModel(app) {

    /**
     * The single source of truth for the screen: a result, a product, the drafts, the search and
     * the loose-items list all live here and are replaced together by copy.
     */
    private val _state = MutableStateFlow(ScanState())
    val state: StateFlow<ScanState> = _state.asStateFlow()

    /**
     * Starts with three empty lists, so drafts built before loadMaster returns get null ids; the
     * orEmpty calls also cover null lists from the server.
     */
    private val _master = MutableStateFlow(MasterData(emptyList(), emptyList(), emptyList()))
    val master: StateFlow<MasterData> = _master.asStateFlow()
    /**
     * Holds the pending debounced search so that each new keystroke can cancel the previous one.
     */
    private var searchJob: Job? = null

    init { loadMaster() }

    /** Refresh the shared dropdown data. */
    fun loadMaster() = call(showLoading = false) { _master.value = api.masterData() }

    /**
     * Changes only the mode; a loaded result or product stays in place.
     */
    fun setMode(mode: ScanMode) = _state.update { it.copy(mode = mode) }

    /** Called by the scanner. Ignored while a lookup spins or a result is showing. */
    fun onBarcode(code: String) {
        // Whitespace is stripped anywhere in the code, so " 600 123 " becomes "600123".
        val clean = code.filterNot { it.isWhitespace() }
        // looking is set synchronously below, before the coroutine starts, so a second scan
        // arriving in the meantime is dropped. A result that is still showing blocks scans until
        // reset or done clears it.
        if (clean.isEmpty() || _state.value.looking || _state.value.result != null) return
        _state.update { it.copy(looking = true) }

        // The finally block clears looking whether api.barcode returns or throws.
        call(showLoading = false) {
            try {
                val res = api.barcode(clean)
                // A known product leaves newProduct null; an unknown one gets a draft. The consume
                // amount and spoiled flag reset on each lookup.
                _state.update { s ->
                    s.copy(
                        // The typed or scanned code stands in when the server doesn't echo it,
                        // so linking and creating always carry the barcode.
                        result = res.copy(barcode = res.barcode ?: clean),
                        product = res.product,
                        newProduct = if (res.product == null) draftFrom(res) else null,
                        purchase = startPurchaseDraft(
                            res.product?.locationId,
                            _master.value.shops.orEmpty(),
                            _master.value.lastShopId,
                        ),
                        consumeAmount = 1.0,
                        spoiled = false,
                    )
                }
            } finally {
                _state.update { it.copy(looking = false) }
            }
        }
    }

    /** Pre-fill a new-product draft from a lookup suggestion (if any). */
    private fun draftFrom(res: BarcodeResponse): NewProductDraft {
        // The group is matched by name ignoring case, so a suggested "dairy" maps to a group named
        // "Dairy". The location prefers "Pantry" and the unit prefers "Piece", each falling back
        // to the first entry, or null when the list is empty.
        val m = _master.value
        val sug = res.suggestion
        val groupId = sug?.groupName?.let { name ->
            m.groups.orEmpty().firstOrNull { it.name.equals(name, ignoreCase = true) }?.id
        }
        return NewProductDraft(
            name = sug?.name ?: "",
            groupId = groupId,
            locationId = m.locations.orEmpty().firstOrNull { it.name.equals("Pantry", true) }?.id
                ?: m.locations.orEmpty().firstOrNull()?.id,
            unitId = m.units.orEmpty().firstOrNull { it.name.equals("Piece", true) }?.id
                ?: m.units.orEmpty().firstOrNull()?.id,
            bestBeforeDays = sug?.defaultBestBeforeDays,
        )
    }

    // ---- mutators ----
    fun updateNewProduct(d: NewProductDraft) = _state.update { it.copy(newProduct = d) }
    fun updatePurchase(d: PurchaseDraft) = _state.update { it.copy(purchase = d) }
    fun updateConsume(amount: Double) = _state.update { it.copy(consumeAmount = amount) }
    fun toggleSpoiled() = _state.update { it.copy(spoiled = !it.spoiled) }

    /** Create the new product, then move from Lookup to Buy.
     *  Goes straight through the API. */
    fun createProduct() {
        // The snapshot is taken before the call, so the barcode and suggestion sent are the ones
        // on screen at the time of the tap.
        val s = _state.value
        val d = s.newProduct ?: return
        // A blank name is rejected before busy is set, so no request starts.
        if (d.name.isBlank()) { say("Give the product a name."); return }
        _state.update { it.copy(busy = true) }
        call {
            try {
                // A minStock of zero or below is sent as null. barcodes is an empty list when
                // there is no result barcode, for example after newWithoutBarcode.
                val res = api.createProduct(
                    CreateProductRequest(
                        name = d.name.trim(),
                        productGroupId = d.groupId,
                        locationId = d.locationId,
                        quantityUnitId = d.unitId,
                        minStockAmount = d.minStock.takeIf { m -> m > 0 },
                        defaultBestBeforeDays = d.bestBeforeDays,
                        barcodes = listOfNotNull(s.result?.barcode),
                        catalogueProductId = s.result?.suggestion?.catalogueProductId,
                        imageUrl = s.result?.suggestion?.imageUrl,
                    )
                )
                val p = res.product
                // Lookup mode moves on to Purchase; any other mode is kept.
                _state.update { cur ->
                    cur.copy(
                        newProduct = null,
                        product = p,
                        mode = if (cur.mode == ScanMode.Lookup) ScanMode.Purchase else cur.mode,
                        purchase = startPurchaseDraft(p?.locationId, _master.value.shops.orEmpty(), _master.value.lastShopId),
                    )
                }
                say("Created ${p?.name}.")
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /** Buy the current product, sent now or queued via [BaseViewModel.onlineOrQueue]. */
    fun purchase() {
        val s = _state.value
        val p = s.product ?: return
        // A purchase needs both a product and a chosen shop.
        if (!s.purchase.hasShop) { say("Choose the shop where you bought it."); return }
        // The request is built once, so the queued payload and the live call describe the same
        // purchase.
        val req = s.purchase.toRequest(p.id)
        _state.update { it.copy(busy = true) }
        call {
            try {
                // When onlineOrQueue returns false, the form is reset here without an undo id.
                // Otherwise the block's done call has already reset it with the server's
                // correlation id.
                val online = onlineOrQueue(
                    "stock.purchase",
                    req.toPayload(),
                    "Add ${formatAmount(req.amount)} ${p.name}",
                ) {
                    val res = api.purchase(req)
                    // done replaces the whole state, so the busy=false in finally is applied to
                    // that fresh state.
                    done(res.message ?: "Added.", res.correlationId)
                    // reload the shop list after a purchase naming a shop
                    if (req.shopName != null) loadMaster()
                }
                if (!online) _state.update { ScanState(mode = it.mode) }
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /** Use up the current product, sent now or queued via [BaseViewModel.onlineOrQueue]. */
    fun consume() {
        val s = _state.value
        val p = s.product ?: return
        // The queued payload carries only the product, amount and spoiled flag; the random UUID is
        // part of the live request only.
        val req = ConsumeRequest(p.id, s.consumeAmount, s.spoiled, UUID.randomUUID().toString())
        _state.update { it.copy(busy = true) }
        call {
            try {
                val online = onlineOrQueue(
                    "stock.consume",
                    mapOf(
                        "product_id" to req.productId,
                        "amount" to req.amount,
                        "spoiled" to req.spoiled,
                    ),
                    "Use ${formatAmount(req.amount)} ${p.name}",
                ) {
                    val res = api.consume(req)
                    done(res.message ?: "Used.", res.correlationId)
                }
                if (!online) _state.update { ScanState(mode = it.mode) }
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /**
     * Replaces the state with a fresh ScanState that keeps the mode and the undo id, then shows
     * the message.
     */
    private fun done(message: String, undo: String?) {
        _state.update { ScanState(mode = it.mode, undoId = undo) }
        say(message)
    }

    fun undo() {
        // The id is cleared before the request, so a second tap finds null and returns.
        val id = _state.value.undoId ?: return
        _state.update { it.copy(undoId = null) }
        call { say(api.undo(id).message ?: "Undone.") }
    }

    fun clearUndo() = _state.update { it.copy(undoId = null) }

    /** Reset to a ready scanner, keeping the mode. */
    fun reset() = _state.update { ScanState(mode = it.mode) }

    // ---- live name search (debounced, hits the API) ----
    fun search(q: String) {
        // The query is stored at once so the field follows typing, even when no search runs.
        _state.update { it.copy(query = q) }
        searchJob?.cancel()
        // A query under two characters after trimming, for example "a ", clears the results and
        // sends no request.
        if (q.trim().length < 2) {
            _state.update { it.copy(results = emptyList(), searching = false) }
            return
        }
        searchJob = viewModelScope.launch {
            // Cancelling during this delay means no request is sent; this is what makes a burst of
            // keystrokes produce one call.
            delay(300)
            _state.update { it.copy(searching = true) }
            // Any failure yields an empty list rather than an error.
            val res = runCatching { api.stock(search = q.trim(), all = 1).data.orEmpty() }
                .getOrDefault(emptyList())
            // A response for an outdated query is discarded. At most 20 results are kept.
            _state.update { cur ->
                if (cur.query == q) cur.copy(results = res.take(20), searching = false) else cur
            }
        }
    }

    fun clearSearch() {
        searchJob?.cancel()
        _state.update { it.copy(query = "", results = emptyList(), searching = false) }
    }

    /** Pick a product from the live search; a pending unknown barcode gets linked to it. */
    fun pick(p: ProductDto) {
        // A pending barcode exists only when a result exists and had no product. For example,
        // after an unknown scan, picking a product links the code to it instead of just selecting
        // it.
        val pending = _state.value.result?.takeIf { it.product == null }?.barcode
        if (pending != null) { linkBarcode(p, pending); return }
        // The synthetic result keeps result non-null, so onBarcode ignores scans until a reset.
        _state.update {
            it.copy(
                result = BarcodeResponse("search", null, p, null),
                product = p,
                newProduct = null,
                purchase = startPurchaseDraft(p.locationId, _master.value.shops.orEmpty(), _master.value.lastShopId),
                consumeAmount = 1.0,
                spoiled = false,
                query = "",
                results = emptyList(),
            )
        }
    }

    /** Start a new product with no barcode; skip straight to the create form. */
    fun newWithoutBarcode(name: String) {
        val m = _master.value
        // "  milk " becomes "Milk".
        val nice = name.trim().replaceFirstChar { c -> c.uppercase() }
        // The location prefers "Fridge", unlike draftFrom's "Pantry", and no group or best-before
        // days are set.
        _state.update {
            it.copy(
                result = BarcodeResponse("manual", null, null, null),
                product = null,
                newProduct = NewProductDraft(
                    name = nice,
                    locationId = m.locations.orEmpty().firstOrNull { l -> l.name.equals("Fridge", true) }?.id
                        ?: m.locations.orEmpty().firstOrNull()?.id,
                    unitId = m.units.orEmpty().firstOrNull { u -> u.name.equals("Piece", true) }?.id
                        ?: m.units.orEmpty().firstOrNull()?.id,
                ),
                query = "",
                results = emptyList(),
            )
        }
    }

    /**
     * Assign the scanned code to a product chosen from search, then move
     * from Lookup to Buy.
     */
    private fun linkBarcode(p: ProductDto, barcode: String) {
        _state.update { it.copy(busy = true) }
        call {
            try {
                val res = api.addBarcode(p.id, AddBarcodeRequest(barcode))
                // Falls back to the picked product when the server returns none.
                val updated = res.product ?: p
                _state.update { cur ->
                    cur.copy(
                        result = BarcodeResponse("home", barcode, updated, null),
                        product = updated,
                        newProduct = null,
                        mode = if (cur.mode == ScanMode.Lookup) ScanMode.Purchase else cur.mode,
                        purchase = startPurchaseDraft(updated.locationId, _master.value.shops.orEmpty(), _master.value.lastShopId),
                        query = "",
                        results = emptyList(),
                    )
                }
                say(res.message ?: "Barcode linked.")
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    // ---- loose items picker ----
    fun openLooseItems() = call {
        // A non-null loose list opens the picker; a null response becomes an empty list, which
        // still opens it.
        _state.update { it.copy(loose = api.looseItems().data.orEmpty()) }
    }

    /**
     * Setting loose to null is what closes the picker.
     */
    fun closeLooseItems() = _state.update { it.copy(loose = null) }

    /** Track the chosen loose items, then close the picker to type a name. */
    fun addLooseItems(names: List<String>) {
        // An empty selection is rejected with a message and sends no request.
        if (names.isEmpty()) { say("Tick one or more items first."); return }
        call {
            // The picker closes only after this call returns; if it throws, the update below is
            // skipped and the picker stays open.
            val res = api.addLooseItems(AddLooseRequest(names))
            // close the picker
            _state.update { it.copy(loose = null) }
            say((res.message ?: "Added.") + " Type a name to buy or use them.")
        }
    }
}
