/*
 * Keeps the community recipe screens' state in one StateFlow and changes it through API calls: a
 * paged, filterable list, a recipe detail with rating and reporting, and a save-as-my-recipe flow.
 * Filter and sort setters update the state and then reload page one, while loadMore appends the
 * next page. openSave seeds per-row choices and amounts keyed by row index; choose and setAmount
 * edit them, and save turns them into the request body. Inside guarded, an HTTP 402 becomes a
 * locked message in the state.
 */
package za.co.galbetro.pantry.ui.modules

import android.app.Application
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import retrofit2.HttpException
import za.co.galbetro.pantry.ui.BaseViewModel
import za.co.galbetro.pantry.ui.formatAmount

class CommunityViewModel(application: Application) :
    BaseViewModel(application) {

    private val _state = MutableStateFlow(CommunityState())

    val state: StateFlow<CommunityState> = _state.asStateFlow()

    /**
     * Reads query, category and sort from the current state and sends a blank query as null. Page
     * 1 replaces the list and later pages append to it, so 20 loaded items plus 20 from page 2
     * give 40. Categories and canManage keep their old values when the response omits them, and a
     * successful load clears locked.
     */
    fun load(page: Int = 1) = call {
        guarded {
            val q = _state.value
            val r = api.community(
                q.query.trim().ifBlank { null },
                q.category,
                q.sort,
                page
            )
            _state.update {
                it.copy(
                    list = if (page == 1)
                        r.data.orEmpty()
                    else
                        it.list + r.data.orEmpty(),
                    page = r.page ?: page,
                    lastPage = r.lastPage ?: 1,
                    total = r.total ?: 0,
                    loaded = true,
                    locked = null,
                    categories = r.categories ?: it.categories,
                    canManage = r.canManage ?: it.canManage
                )
            }
        }
    }

    fun loadMore() {
        val q = _state.value
        // With page 3 of lastPage 3 nothing loads. lastPage falls back to 1 when the response
        // omits it, which stops further paging.
        if (q.page < q.lastPage) {
            load(q.page + 1)
        }
    }

    /**
     * Only stores the text; the list changes on the next load call.
     */
    fun setQuery(q: String) =
        _state.update { it.copy(query = q) }

    fun setCategory(c: String?) {
        // Picking the current category again clears it, so "Soup" followed by "Soup" sets the
        // category to null.
        _state.update {
            it.copy(
                category = if (it.category == c) null else c
            )
        }
        load()
    }

    fun setSort(s: String) {
        _state.update { it.copy(sort = s) }
        load()
    }

    /**
     * Load the full recipe behind a community card.
     */
    fun open(id: String) = call {
        guarded {
            _state.update {
                it.copy(detail = api.communityRecipe(id))
            }
        }
    }

    fun rate(stars: Int) {
        // Does nothing unless a detail with a recipe id is open. This call is not wrapped in
        // guarded, so a 402 here does not set locked.
        val id = _state.value.detail?.recipe?.id ?: return

        call {
            val r = api.communityRate(
                id,
                mapOf("stars" to stars)
            )

            say(r.message ?: "Thanks!")

            // Refresh the detail after rating.
            _state.update {
                // Fetches the detail again so it shows the rating just given.
                it.copy(detail = api.communityRecipe(id))
            }
        }
    }

    fun report(reason: String, note: String) {
        val id = _state.value.detail?.recipe?.id ?: return

        call {
            val r = api.communityReport(
                id,
                mapOf(
                    "reason" to reason,
                    "note" to note.trim().ifBlank { null }
                )
            )

            say(r.message ?: "Thanks.")
        }
    }

    // ─── SAVE-AS-MY-RECIPE FLOW ───────────────────────────

    /**
     * Fetch the save preview and seed the per-row choices,
     * amounts and servings from it.
     */
    fun openSave(id: String) = call {
        guarded {
            val p = api.communityPreview(id)
            // Row i's choice defaults to its productId, or "text" when it has none, and its amount
            // defaults to 1.0 formatted. Servings default to 4. Clearing savedId starts a fresh
            // save.
            _state.update { s ->
                s.copy(
                    preview = p,
                    choices = p.rows.orEmpty()
                        .mapIndexed { i, row ->
                            i to (row.productId ?: "text")
                        }.toMap(),
                    amounts = p.rows.orEmpty()
                        .mapIndexed { i, row ->
                            i to (row.amount ?: 1.0).formatAmount()
                        }.toMap(),
                    servings = p.recipe?.servings ?: 4,
                    savedId = null
                )
            }
        }
    }

    /** Set how one row resolves. */
    fun choose(i: Int, c: String) =
        _state.update {
            // Replaces only row i's entry; the index is not checked against preview.rows.
            it.copy(
                choices = it.choices + (i to c)
            )
        }

    /** Set the amount text for one row. */
    fun setAmount(i: Int, t: String) =
        _state.update {
            it.copy(
                amounts = it.amounts + (i to t)
            )
        }

    fun setServings(n: Int) =
        _state.update {
            // Clamps the value, so 0 becomes 1 and 250 becomes 100.
            it.copy(servings = n.coerceIn(1, 100))
        }

    fun clearSaved() =
        _state.update {
            // Dropping the preview closes the save flow.
            it.copy(preview = null, savedId = null)
        }

    fun save() {
        val s = _state.value
        val preview = s.preview
        val recipe = preview?.recipe ?: return
        val id = recipe.id ?: return

        // Choices and amounts are looked up by the row's position, so they match the order
        // openSave seeded. The amount "1,5" parses to 1.5, while "0", "abc" or a missing entry all
        // become 1.0.
        val rows = preview.rows.orEmpty()
            .mapIndexed { i, row ->
                mapOf(
                    "name" to row.name,
                    "measure" to row.measure,
                    "choice" to (s.choices[i] ?: "text"),
                    "amount" to (
                        s.amounts[i]?.replace(',', '.')
                            ?.toDoubleOrNull()
                            ?.takeIf { it > 0 } ?: 1.0
                        ),
                    "optional" to (row.optional == true)
                )
            }

        // The request uses the snapshot s taken above, so edits made after this point are not
        // sent.
        call {
            val r = api.communitySave(
                id,
                mapOf("servings" to s.servings, "rows" to rows)
            )

            say(r.message ?: "Saved.")

            // savedId is set before the detail refresh, so it stays set even if that refresh
            // fails.
            _state.update {
                it.copy(savedId = r.recipe?.id)
            }

            // Refresh the detail; a failure here is ignored.
            runCatching {
                _state.update {
                    it.copy(
                        detail = api.communityRecipe(id)
                    )
                }
            }
        }
    }

    /**
     * Runs the block; an HTTP 402 is put into the state as
     * an error message instead of failing, any other HTTP
     * error is rethrown.
     */
    private suspend fun guarded(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: HttpException) {
            // Setting loaded to true takes the screen out of its loading state, and locked carries
            // the text that describe builds from the error.
            if (e.code() == 402) {
                _state.update {
                    it.copy(
                        loaded = true,
                        locked = pantry.apiClient.describe(e)
                    )
                }
            } else {
                throw e
            }
        }
    }
}
