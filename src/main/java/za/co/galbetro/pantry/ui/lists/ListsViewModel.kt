package za.co.galbetro.pantry.ui.lists

import android.app.Application
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import retrofit2.HttpException
import za.co.galbetro.pantry.data.model.AddItemRequest
import za.co.galbetro.pantry.data.model.ClearRequest
import za.co.galbetro.pantry.data.model.DoneRequest
import za.co.galbetro.pantry.data.model.ListItemDto
import za.co.galbetro.pantry.data.model.ProductDto
import za.co.galbetro.pantry.data.model.ShoppingListDto
import za.co.galbetro.pantry.data.model.UpdateItemRequest
import za.co.galbetro.pantry.ui.BaseViewModel
import za.co.galbetro.pantry.ui.parseRandToCents

/**
 * Shopping-list screen state.
 *
 * The lists are cached on every successful fetch, so when the device has no signal the
 * cached copy is shown instead of an error. Ticking, adding and removing items go through
 * onlineOrQueue, so they can be queued when they cannot be sent.
 */
class ListsViewModel(application: Application) : BaseViewModel(application) {

    private val _state = MutableStateFlow(ListsState())
    val state: StateFlow<ListsState> = _state.asStateFlow()

    private val gson = Gson()
    private val listsType = object : TypeToken<List<ShoppingListDto>>() {}.type

    /**
     * One cache entry per home, so one home's lists are never shown offline in another home.
     */
    private fun cacheKey(): String = "lists_${pantry.session.currentHomeId ?: ""}"

    fun refresh(): Job = call {
        try {
            // All the lists and every item on them arrive in one response.
            val lists = api.lists().data ?: emptyList()
            _state.update { it.copy(lists = lists, loaded = true) }
            pantry.offlineQueue.cache(cacheKey(), gson.toJson(lists))
            // Fetch the product catalogue once.
            if (_state.value.products.isEmpty()) {
                val products = api.stock(all = 1).data ?: emptyList()
                _state.update { it.copy(products = products) }
            }
            if (_state.value.shops.isEmpty()) loadShops()
        } catch (e: IOException) {
            // No signal. Show the last lists we managed to download.
            val cached = pantry.offlineQueue.cached(cacheKey())
                ?.let { runCatching { gson.fromJson<List<ShoppingListDto>>(it, listsType) }.getOrNull() }
            // If nothing was cached, or the cached text fails to parse, the original IOException
            // is rethrown and call handles it as a normal failure.
            cached?.let {
                _state.update { s -> s.copy(lists = it, loaded = true) }
                say("Offline - you can still tick items. Changes sync when you're back online.")
            } ?: throw e
        }
    }

    fun select(id: String) = _state.update { it.copy(selectedId = id) }

    /**
     * The item is matched by id in every list. An id that is not found changes nothing.
     */
    private fun replaceItem(item: ListItemDto) = _state.update { s ->
        s.copy(lists = s.lists.map { list ->
            list.copy(items = list.items.orEmpty().map { if (it.id == item.id) item else it })
        })
    }

    /** Tick an item. Optimistic; if sending fails the tick is undone. */
    fun toggle(item: ListItemDto) {
        // A null done counts as not ticked, so the first toggle sets it to true.
        val newDone = item.done != true
        replaceItem(item.copy(done = newDone))
        // Ids starting with "offline-" are placeholders made by add while offline. The server
        // never issued them, so the tick stays local.
        if (item.id.startsWith("offline-")) return // local-only item; nothing to send from here
        call(showLoading = false) {
            try {
                onlineOrQueue(
                    type = "list.update",
                    payload = mapOf("item_id" to item.id, "done" to newDone),
                    summary = "Tick ${item.title}",
                ) {
                    api.updateItem(item.id, UpdateItemRequest(done = newDone)).item
                        ?.let { replaceItem(it) }
                }
            } catch (t: Throwable) {
                // Restores the item as it was before the tick, then rethrows so call can report
                // the failure.
                replaceItem(item)
                throw t
            }
        }
    }

    fun delete(item: ListItemDto) {
        // The list the line is on, to put it back if the server refuses the delete.
        val listId = _state.value.lists.firstOrNull { l -> l.items.orEmpty().any { it.id == item.id } }?.id
        // Removed from the screen first.
        _state.update { s ->
            s.copy(lists = s.lists.map { list ->
                list.copy(items = list.items.orEmpty().filter { it.id != item.id })
            })
        }
        if (item.id.startsWith("offline-")) {
            // A placeholder's add still waits in the queue under the uuid in its id: withdraw it.
            pantry.offlineQueue.remove(listOf(item.id.removePrefix("offline-")))
            return
        }
        call(showLoading = false) {
            onlineOrQueue(
                type = "list.delete",
                payload = mapOf("item_id" to item.id),
                summary = "Remove ${item.title}",
            ) {
                // deleteItem does not throw on a refused delete. The line is put back and the
                // HttpException lets call report the failure.
                val res = api.deleteItem(item.id)
                if (!res.isSuccessful) { listId?.let { addLocal(it, item) }; throw HttpException(res) }
            }
        }
    }

    /** Quick-add from the list screen. */
    fun add(text: String, product: ProductDto?, amount: Double = 1.0) {
        // Does nothing when no list is selected or there is nothing to add.
        val list = _state.value.selected ?: return
        if (product == null && text.isBlank()) return
        call(showLoading = false) {
            // The queued payload holds the same fields as AddItemRequest. The note is sent only
            // when no product was chosen.
            val payload = mapOf("list_id" to list.id, "product_id" to product?.id,
                "note" to if (product == null) text.trim() else null, "amount" to amount)
            val displayName = product?.name ?: text.trim()
            val sent = onlineOrQueue(
                type = "list.add",
                payload = payload,
                summary = "Add $displayName to the list",
            ) {
                val req = AddItemRequest(
                    productId = product?.id,
                    note = if (product == null) text.trim() else null,
                    amount = amount,
                )
                api.addItem(list.id, req).item?.let { addLocal(list.id, it) }
            }
            // onlineOrQueue returned false, so the add was queued. The placeholder gets an
            // "offline-" id, with the queued op's uuid, so toggle never sends it to the server
            // and delete withdraws the queued add.
            if (!sent) {
                // Offline: show it on the list right away.
                addLocal(list.id, ListItemDto(
                    "offline-${pantry.offlineQueue.ops.value.last().opUuid}",
                    product?.id,
                    displayName,
                    null,
                    amount,
                    null,
                    product?.group ?: "Other",
                    product?.groupIcon,
                    false,
                    false,
                ))
            }
        }
    }

    /** Merge [item] into the list, replacing any copy with the same id. */
    private fun addLocal(listId: String, item: ListItemDto) = _state.update { s ->
        s.copy(lists = s.lists.map { l ->
            if (l.id != listId) l else l.copy(items = (l.items.orEmpty().filter { it.id != item.id }) + item)
        })
    }

    fun addBelowMin() {
        val list = _state.value.selected ?: return
        call {
            val added = api.addBelowMin(list.id).added ?: 0
            say(if (added == 0) "Nothing is below its minimum." else "Added $added item(s) that are running low.")
            // Fresh lists are read from the server, since it decides which items were added.
            _state.update { it.copy(lists = api.lists().data ?: emptyList()) }
        }
    }

    /** Start the "done shopping" flow: ask where it was bought, then price the items. */
    fun startDone() {
        val s = _state.value
        // The last shop is reused only if it is still among the grocery shops. Otherwise the shop
        // marked default is used, or none.
        val rememberedShop = s.lastShopId?.takeIf { id -> s.shops.any { it.id == id } }
            ?: s.shops.firstOrNull { it.isDefault == true }?.id
        // With no shops at all, the draft starts in new-shop mode so a name must be typed.
        _state.update { it.copy(done = DoneDraft(shopId = rememberedShop, newShop = s.shops.isEmpty())) }
    }

    fun updateDone(d: DoneDraft) = _state.update { it.copy(done = d) }

    fun cancelDone() = _state.update { it.copy(done = null) }

    fun doneShopping() {
        val list = _state.value.selected ?: return
        val d = _state.value.done ?: return
        // A new shop needs a non-blank name. Otherwise an existing shop must be chosen.
        if (if (d.newShop) d.shopName.isBlank() else d.shopId == null) {
            say("Choose the shop where you bought everything."); return
        }
        // Prices that don't parse are left out.
        val prices = d.prices.mapNotNull { (id, rand) -> parseRandToCents(rand)?.let { id to it } }.toMap()
        call {
            val res = api.doneShopping(list.id, DoneRequest(
                shopId = if (d.newShop) null else d.shopId,
                shopName = if (d.newShop) d.shopName.trim() else null,
                prices = prices,
            ))
            val n = res.addedToStock ?: 0
            say(if (n == 0) "Ticked items cleared." else "Added $n ticked item(s) to your groceries.")
            // Lists are fetched again because the server moved or cleared items. The draft is
            // closed only after that succeeds.
            _state.update { it.copy(lists = api.lists().data ?: emptyList(), done = null) }
            // Done shopping may have created a new shop, so the shop list is refreshed.
            loadShops()
        }
    }

    /** Clear the ticked items, or the whole list. */
    fun clear(what: String) {
        val list = _state.value.selected ?: return
        call {
            val removed = api.clearList(list.id, ClearRequest(what)).removed ?: 0
            say(
                when {
                    removed == 0 -> "Nothing to clear."
                    what == "all" -> "The list is now empty."
                    else -> "$removed ticked item(s) cleared."
                },
            )
            _state.update { it.copy(lists = api.lists().data ?: emptyList()) }
        }
    }

    private suspend fun loadShops() {
        val md = api.masterData()
        // Shops marked as non-grocery are left out.
        _state.update {
            // A shop with groceries unset counts as a grocery shop.
            it.copy(shops = md.shops.orEmpty().filter { s -> s.groceries != false },
                lastShopId = md.lastShopId)
        }
    }
}
