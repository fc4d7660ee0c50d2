package za.co.galbetro.pantry.ui.stock

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import za.co.galbetro.pantry.data.model.ActionResponse
import za.co.galbetro.pantry.data.model.ConsumeRequest
import za.co.galbetro.pantry.data.model.GroupDto
import za.co.galbetro.pantry.data.model.LocationDto
import za.co.galbetro.pantry.data.model.OpenRequest
import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.data.model.ShopDto
import za.co.galbetro.pantry.data.model.UnitDto
import za.co.galbetro.pantry.ui.BaseViewModel
import za.co.galbetro.pantry.ui.PurchaseDraft
import za.co.galbetro.pantry.ui.formatAmount
import za.co.galbetro.pantry.ui.photoPart
import za.co.galbetro.pantry.ui.startPurchaseDraft
import za.co.galbetro.pantry.ui.toPayload

/**
 * The stock management brain. The list, the add-stock draft, and the product detail
 * all hang off one screen in the app, so the whole area lives here.
 *
 * Using, opening and adding stock need no confirmation, then quietly offer an undo.
 * Editing a product or its minimum is gated on the current member being able to
 * manage products.
 */
class StockViewModel(application: Application) : BaseViewModel(application) {

    private val _state = MutableStateFlow(StockState())
    val state: StateFlow<StockState> = _state.asStateFlow()

    // Reference lists for the edit and add-stock sheets.
    private val _locations = MutableStateFlow<List<LocationDto>>(emptyList())
    val locations: StateFlow<List<LocationDto>> = _locations.asStateFlow()
    private val _units = MutableStateFlow<List<UnitDto>>(emptyList())
    val units: StateFlow<List<UnitDto>> = _units.asStateFlow()
    private val _groups = MutableStateFlow<List<GroupDto>>(emptyList())
    val groups: StateFlow<List<GroupDto>> = _groups.asStateFlow()

    /** The shops, fed to the add-stock sheet's picker. */
    private val _shops = MutableStateFlow<List<ShopDto>>(emptyList())
    val shops: StateFlow<List<ShopDto>> = _shops.asStateFlow()

    private var searchJob: Job? = null

    init {
        loadMaster()
    }

    private fun loadMaster() = call(showLoading = false) {
        val m = api.masterData()
        _locations.value = m.locations ?: emptyList()
        _shops.value = m.shops ?: emptyList()
        _units.value = m.units ?: emptyList()
        _groups.value = m.groups ?: emptyList()
        lastShopId = m.lastShopId
    }

    /** The last shop from the master data - handed to a new purchase draft's shop picker. */
    private var lastShopId: String? = null

    // ---------------- list ----------------

    /**
     * Reload the product list.
     *
     * Offline-first: when the server can't be reached, falls back to the last successful
     * load (cached when the filter/search is at its defaults) instead of erroring out, so
     * the user can still see what they have to hand.
     */
    fun refresh() = call {
        try {
            val cur = _state.value
            // A blank search is sent as null, so whitespace alone is never used as a search term.
            val res = api.stock(cur.search.ifBlank { null }, cur.filter.status)
            val rows = res.data ?: emptyList()
            _state.update {
                it.copy(
                    rows = rows,
                    loaded = true,
                    canManage = res.canManage ?: it.canManage,
                    ownerName = res.ownerName ?: it.ownerName,
                )
            }
            // Only cache the default view (no search, in-stock filter).
            if (cur.search.isBlank() && cur.filter == StockFilter.InStock) {
                // The cache holds only the unsearched in-stock view. That way a filtered or
                // searched result never replaces the snapshot used as the offline fallback.
                pantry.offlineQueue.cache(cacheKey(), gson.toJson(rows))
            }
        } catch (e: IOException) {
            // When the server can't be reached, the cached rows for this home are shown instead.
            // If there is no cache, or it fails to parse, the original IOException is rethrown, so
            // the offline fallback never hides a failure with an empty list.
            val snapshot = pantry.offlineQueue.cached(cacheKey())
                ?.let { runCatching { gson.fromJson<List<ProductDto>>(it, rowsType) }.getOrNull() }
                ?: throw e
            _state.update { it.copy(rows = snapshot, loaded = true) }
            say("Offline - showing the stock list from your last sync.")
        }
    }

    private val gson = Gson()
    private val rowsType = object : TypeToken<List<ProductDto>>() {}.type
    /**
     * The cache key includes the current home id, so a snapshot from one home is never shown for
     * another.
     */
    private fun cacheKey() = "stock_${pantry.session.currentHomeId.orEmpty()}"

    /** Loads the dashboard's stock counts into the state. */
    fun refreshDashboard() = call(showLoading = false) {
        val dashboard = api.dashboard()
        _state.update { it.copy(dashboard = dashboard) }
    }

    fun setFilter(f: StockFilter) {
        _state.update { it.copy(filter = f) }
        refresh()
    }

    fun setSearch(text: String) {
        _state.update { it.copy(search = text) }
        // Each keystroke cancels the pending search. A job cancelled during its delay never sends
        // a request, so only the last text within 350 ms is searched.
        searchJob?.cancel()
        searchJob = call(showLoading = false) {
            delay(350) // debounce so we don't fire a request per keystroke
            // State is read again after the delay, so the request uses the latest text rather than
            // the text this call was given.
            val cur = _state.value
            val res = api.stock(cur.search.ifBlank { null }, cur.filter.status)
            _state.update { it.copy(rows = res.data ?: emptyList(), loaded = true) }
        }
    }

    // ---------------- detail ----------------

    fun openProduct(id: String) = call {
        val res = api.product(id)
        _state.update {
            // Opening a product discards any purchase or edit draft left from the previous one.
            it.copy(
                detail = res, purchase = null, edit = null,
                canManage = res.canManage ?: it.canManage,
                ownerName = res.ownerName ?: it.ownerName,
            )
        }
    }

    fun closeProduct() = _state.update { it.copy(detail = null, purchase = null, edit = null) }

    fun dismissBlocked() { _state.update { it.copy(blocked = null) } }

    /** Open the edit sheet (product-manager only). */
    fun startEdit() {
        val cur = _state.value
        val p = cur.detail?.product ?: return
        if (!cur.canManage) {
            // The blocked reason is a phrase describing the action that was refused, shown to the
            // user instead of opening the sheet.
            _state.update { it.copy(blocked = "change products") }
            return
        }
        _state.update {
            it.copy(
                purchase = null,
                edit = ProductEdit(
                    name = p.name.orEmpty(),
                    groupId = p.productGroupId,
                    locationId = p.locationId,
                    unitId = p.quantityUnitId,
                    minStock = p.minStockAmount ?: 0.0,
                    autoAdd = p.autoAddToList != false,
                    bestBeforeDays = p.defaultBestBeforeDays ?: 0,
                    daysAfterOpen = p.bestBeforeDaysAfterOpen ?: 0,
                    daysAfterFreezing = p.bestBeforeDaysAfterFreezing ?: 0
                )
            )
        }
    }

    fun updateEdit(e: ProductEdit) = _state.update { it.copy(edit = e) }

    fun cancelEdit() = _state.update { it.copy(edit = null) }

    /**
     * Save the edit sheet. Post-save the detail is reloaded rather than hand-patched,
     * so the screen reflects exactly what the server stored.
     */
    fun saveEdit() {
        val cur = _state.value
        val p = cur.detail?.product ?: return
        val e = cur.edit ?: return
        // A blank name is rejected locally before any request is sent.
        if (e.name.isBlank()) { say("Give the product a name."); return }
        call {
            val res = api.updateProduct(
                p.id,
                mapOf(
                    "name" to e.name.trim(),
                    "product_group_id" to e.groupId,
                    "location_id" to e.locationId,
                    "quantity_unit_id" to e.unitId,
                    "min_stock_amount" to e.minStock,
                    "auto_add_to_list" to e.autoAdd,
                    "default_best_before_days" to e.bestBeforeDays,
                    "best_before_days_after_open" to e.daysAfterOpen,
                    "best_before_days_after_freezing" to e.daysAfterFreezing,
                )
            )
            // The sheet closes before the detail reload, so a failed reload can't leave the stale
            // edit open.
            _state.update { it.copy(edit = null) }
            say(res.message ?: "Saved.")
            reloadDetail()
            refresh()
        }
    }

    // ---------------- quick minimum ----------------

    /** Set how many to keep on hand, opened from a list card's minimum label (product-manager only). */
    fun startQuickMin(p: ProductDto) {
        if (!_state.value.canManage) {
            _state.update { it.copy(blocked = "set the minimum to keep") }
            return
        }
        // A product with no minimum starts the picker at 0.0.
        _state.update { it.copy(quickMin = QuickMin(p, p.minStockAmount ?: 0.0)) }
    }

    fun updateQuickMin(v: Double) = _state.update { st ->
        st.copy(quickMin = st.quickMin?.copy(value = v))
    }

    fun cancelQuickMin() = _state.update { it.copy(quickMin = null) }

    /**
     * Saves just the minimum-stock amount ([QuickMin]'s one field) - never any other
     * product field. Refreshes the list (and, if the same product's detail sheet is
     * open, that too).
     */
    fun saveQuickMin() {
        val qm = _state.value.quickMin ?: return
        call {
            // Only the minimum is sent, so no other product field can be overwritten from a list
            // card.
            val res = api.updateProduct(qm.product.id, mapOf("min_stock_amount" to qm.value))
            _state.update { it.copy(quickMin = null) }
            say(res.message ?: "Saved.")
            refresh()
            // The detail is reloaded only if the sheet still shows the same product; otherwise
            // just the list is refreshed.
            if (_state.value.detail?.product?.id == qm.product.id) reloadDetail()
        }
    }

    private suspend fun reloadDetail() {
        val id = _state.value.detail?.product?.id ?: return
        val res = api.product(id)
        _state.update { it.copy(detail = res) }
    }

    // ---------------- use / open / consume ----------------

    /**
     * Use quantities of the open product - no confirmation (one tap), then offer
     * undo. [spoiled] is passed through to the server with the same amount.
     */
    fun consume(amount: Double, spoiled: Boolean = false) {
        val p = _state.value.detail?.product ?: return
        // The client mints the op uuid.
        val req = ConsumeRequest(p.id, amount, spoiled = spoiled, opUuid = UUID.randomUUID().toString())
        call {
            lateinit var res: ActionResponse
            if (onlineOrQueue("stock.consume", mapOf("product_id" to p.id, "amount" to amount, "spoiled" to spoiled), "Use ${formatAmount(amount)} ${p.name}") {
                res = api.consume(req)
            }) afterChange(res.message, res.correlationId)
        }
    }

    /** Open quantities of the open product. */
    fun open(amount: Double = 1.0) {
        val p = _state.value.detail?.product ?: return
        call {
            lateinit var res: ActionResponse
            if (onlineOrQueue("stock.open", mapOf("product_id" to p.id, "amount" to amount), "Open ${formatAmount(amount)} ${p.name}") {
                // The op uuid is minted inside the online block, so each time this block
                // runs it uses a fresh id.
                val req = OpenRequest(p.id, amount, opUuid = UUID.randomUUID().toString())
                res = api.open(req)
            }) afterChange(res.message, res.correlationId)
        }
    }

    // ---------------- photo ----------------

    /** Upload a product photo, then delete the local file. */
    fun uploadPhoto(file: File) {
        val p = _state.value.detail?.product ?: return
        call {
            api.productPhoto(p.id, photoPart(file))
            // The local file is deleted only after the upload returns. If the upload throws, this
            // line is never reached and the file is kept.
            file.delete()
            say("Photo saved.")
            reloadDetail()
            refresh()
        }
    }

    // ---------------- add stock (purchase) ----------------

    /**
     * Open the compact add-stock sheet, pre-filled from the product's location, the
     * shops and the last shop - see [startPurchaseDraft].
     */
    fun startPurchase() {
        val p = _state.value.detail?.product ?: return
        _state.update { it.copy(purchase = startPurchaseDraft(p.locationId, _shops.value, lastShopId)) }
    }

    fun updatePurchase(d: PurchaseDraft) = _state.update { it.copy(purchase = d) }

    fun cancelPurchase() = _state.update { it.copy(purchase = null) }

    /**
     * Do the stock purchase from the draft. A shop chosen by name reloads the master
     * data afterwards. One tap - then offer undo.
     */
    fun purchase() {
        val cur = _state.value
        val p = cur.detail?.product ?: return
        val d = cur.purchase ?: return
        // A purchase needs a shop, and this check happens before any request is sent.
        if (!d.hasShop) { say("Choose the shop where you bought it."); return }
        val req = d.toRequest(p.id)
        call {
            lateinit var res: ActionResponse
            val online = onlineOrQueue("stock.purchase", req.toPayload(), "Add ${formatAmount(req.amount)} ${p.name}") {
                res = api.purchase(req)
                // Master data is reloaded only when the shop was given by name, so the shop list
                // and last shop pick up the new shop.
                if (req.shopName != null) loadMaster()
            }
            // The draft is cleared only after the purchase was sent or queued without throwing. If
            // it fails, the sheet keeps what the user entered.
            _state.update { it.copy(purchase = null) }
            // The reloads run only after onlineOrQueue returns, never inside its block, so a failed
            // reload can't queue a change the server already applied (here and in consume/open).
            if (online) afterChange(res.message, res.correlationId)
        }
    }

    /** Shared tail for a stock change: refresh the payload, offer undo. */
    private suspend fun afterChange(message: String?, correlationId: String?) {
        // The correlation id returned by the server becomes the undo target. A null id clears any
        // earlier undo offer.
        _state.update { it.copy(undoId = correlationId) }
        say(message ?: "Done.")
        reloadDetail()
        val cur = _state.value
        // The list is reloaded with the current search and filter. This path leaves the offline
        // cache and the loaded flag untouched.
        val res = api.stock(cur.search.ifBlank { null }, cur.filter.status)
        _state.update { it.copy(rows = res.data ?: emptyList()) }
    }

    fun undo() {
        val stockEntryId = _state.value.undoId ?: return
        // The id is cleared before the request is sent. A second tap then returns early instead of
        // undoing the same entry twice.
        _state.update { it.copy(undoId = null) }
        call {
            val msg = api.undo(stockEntryId).message
            say(msg ?: "Undone.")
            reloadDetail()
            refresh()
        }
    }

    fun clearUndo() = _state.update { it.copy(undoId = null) }
}
