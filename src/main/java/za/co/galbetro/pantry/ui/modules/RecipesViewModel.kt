package za.co.galbetro.pantry.ui.modules

import android.app.Application
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import retrofit2.HttpException
import za.co.galbetro.pantry.data.model.ImportRequest
import za.co.galbetro.pantry.data.model.ImportRow
import za.co.galbetro.pantry.data.model.MealPlanEntryDto
import za.co.galbetro.pantry.data.model.RecipeDetailResponse
import za.co.galbetro.pantry.data.model.RecipeDto
import za.co.galbetro.pantry.data.model.RecipeProductDto
import za.co.galbetro.pantry.data.model.ServingsRequest
import za.co.galbetro.pantry.ui.BaseViewModel
import za.co.galbetro.pantry.ui.formatAmount
import za.co.galbetro.pantry.widget.WidgetUpdater

/**
 * Recipes, the meal planner and recipe import.
 */
class RecipesViewModel(application: Application) : BaseViewModel(application) {
    internal val _state = MutableStateFlow(RecipesState())
    val state: StateFlow<RecipesState> = _state.asStateFlow()

    /** Next id for a fresh wizard ingredient row. */
    private var nextKey = 1L

    /**
     * Runs [block]; a 402 (payment required) becomes an error in the state
     * instead of a failure, any other HTTP error is rethrown.
     */
    private suspend fun guarded(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: HttpException) {
            // Only a 402 is absorbed here; any other HTTP error is rethrown unchanged. All three
            // loaded flags are set so the list, week and day views all stop waiting and show the
            // error, whichever screen made the request.
            if (e.code() != 402) throw e
            _state.update {
                it.copy(
                    loaded = true,
                    locked = pantry.apiClient.describe(e),
                    planLoaded = true,
                    dayLoaded = true,
                )
            }
        }
    }

    fun loadList() = call {
        guarded { loadListRecipes() }
    }

    fun setFilter(category: String?) = _state.update {
        // Choosing the active category again clears the filter.
        it.copy(filter = if (it.filter == category) null else category)
    }

    /** Open a recipe (optionally at a serving size). */
    fun open(id: String, servings: Int? = null) = call {
        guarded { openRecipe(id, servings) }
    }

    fun setServings(n: Int) {
        val id = _state.value.detail?.recipe?.id ?: return
        // The size is clamped, so 0 becomes 1 and 250 becomes 100. Reopening fetches the recipe
        // scaled to that size.
        open(id, n.coerceIn(1, 100))
    }

    /**
     * Add what this recipe (by default the open one) still needs to the
     * shopping list.
     */
    fun addMissing(id: String? = _state.value.detail?.recipe?.id, servings: Int? = _state.value.servings) {
        id ?: return
        call {
            // With no servings known, the request defaults to 4.
            val r = api.recipeMissing(id, ServingsRequest(servings ?: 4))
            say(r.message ?: "Done.")
        }
    }

    /** Cook the open recipe at the current servings, then reload its detail. */
    fun cook() {
        val id = _state.value.detail?.recipe?.id ?: return
        call {
            val r = api.recipeCook(id, ServingsRequest(_state.value.servings))
            say(r.message ?: "Done.")
            _state.update { it.copy(detail = api.recipe(id, it.servings)) }
        }
    }

    // --- Owner quick actions (independent of the open detail) ---

    fun consumeAction() = _state.update { it.copy(pendingAction = null) }

    /** Ask the list to open one recipe's action right after loading. */
    fun queueAction(action: String) = _state.update { it.copy(pendingAction = action) }

    /** Share or unshare one of my own recipes. */
    fun setShared(id: String, on: Boolean) = call {
        val r = api.shareRecipe(id, mapOf("shared" to on))
        say(r.message ?: "Done.")
        // The detail is only refreshed when the shared recipe is the one open.
        if (_state.value.detail?.recipe?.id == id) {
            _state.update { it.copy(detail = api.recipe(id, it.servings)) }
        }
        loadList()
    }

    /** Rate a community recipe. */
    fun rateOriginal(originalId: String, stars: Int) = call {
        val r = api.communityRate(originalId, mapOf("stars" to stars))
        say(r.message ?: "Thanks!")
        // With no recipe open there is nothing to refresh after the rating.
        val id = _state.value.detail?.recipe?.id ?: return@call
        _state.update { it.copy(detail = api.recipe(id, it.servings)) }
    }

    /** Delete one of my own recipes, then leave its drawer back to the list. */
    fun deleteRecipe(id: String, onDone: () -> Unit) = call {
        val r = api.deleteRecipe(id)
        say(r.message ?: "Deleted.")
        // The detail is cleared first so the drawer never shows the deleted recipe.
        _state.update { it.copy(detail = null) }
        loadList()
        onDone()
    }

    /**
     * Copy a recipe into my own: copy → open the copy → straight into its
     * edit wizard.
     */
    fun copyRecipe(id: String, onReady: () -> Unit) = call {
        val r = api.copyRecipe(id)
        // A copy response without an id ends here, and onReady is not called.
        val newId = r.recipe?.id ?: return@call
        val d = api.recipe(newId)
        // Options load before the wizard opens so the ingredient search has products. startEdit
        // then refreshes them again in the background.
        loadOptionsNow()
        _state.update { it.copy(detail = d) }
        startEdit(d)
        loadList()
        onReady()
    }

    internal suspend fun loadOptionsNow() {
        val o = api.recipeOptions()
        _state.update {
            it.copy(
                products = o.products ?: emptyList(),
                categories = o.categories ?: it.categories,
                meals = o.meals ?: it.meals,
                canManage = o.canManage ?: it.canManage,
            )
        }
    }

    /** Load the products and categories the wizard needs. */
    fun loadOptions() = call(false) {
        guarded { loadOptionsRecipes() }
    }

    // --- Wizard ---

    fun startWizard() {
        _state.update { it.copy(wizard = RecipeWizard(), ingSheet = null) }
        loadOptions()
    }

    /**
     * Open the wizard pre-filled from an existing recipe (its edit
     * payload) - the same flow, editing instead of creating.
     */
    fun startEdit(d: RecipeDetailResponse? = _state.value.detail) {
        d ?: return
        val r = d.recipe ?: return
        // One step per non-blank line, trimmed, so "Fry\n\n Serve " gives ["Fry", "Serve"]. No
        // instructions still yields one empty step, so the steps page has a row to type in.
        val steps = (r.instructions ?: "").lines()
            .map { it.trim() }.filter { it.isNotEmpty() }.ifEmpty { listOf("") }
        _state.update {
            it.copy(
                wizard = RecipeWizard(
                    editId = r.id,
                    name = r.name ?: "",
                    description = r.description ?: "",
                    category = r.category,
                    photoUrl = r.photoUrl ?: r.imageUrl,
                    ingredients = (d.edit ?: emptyList()).map { e ->
                        IngDraft(
                            key = nextKey++,
                            productId = e.productId,
                            name = e.name ?: "",
                            unit = e.unit,
                            amount = formatAmount(e.amount ?: 1.0),
                            optional = e.optional == true,
                            hint = if (e.productId != null) e.note else null,
                        )
                    },
                    steps = steps,
                    servings = r.servings ?: 4,
                    minutes = r.prepMinutes?.toString() ?: "",
                    tags = (r.tags ?: emptyList()).joinToString(", "),
                ),
                ingSheet = null,
            )
        }
        loadOptions()
    }

    fun updateWizard(w: RecipeWizard) = _state.update { it.copy(wizard = w) }

    fun closeWizard() {
        // A pick that was never saved is the wizard's temp file, so it goes with the wizard.
        _state.value.wizard?.photoPath?.let { File(it).delete() }
        _state.update { it.copy(wizard = null, ingSheet = null) }
    }

    /** Attach a photo file to the wizard. */
    fun setPhoto(file: File) {
        val w = _state.value.wizard ?: return
        // The previous pick is a temp file owned by the wizard, so it is deleted before being
        // replaced.
        w.photoPath?.let { File(it).delete() } // replacing a pick: drop the old temp
        // Picking a new photo supersedes any pending removal.
        updateWizard(w.copy(photoPath = file.absolutePath, removePhoto = false))
    }

    fun clearPhoto() {
        val w = _state.value.wizard ?: return
        w.photoPath?.let { File(it).delete() }
        // An edit that loaded a photo asks the server to drop it on save.
        updateWizard(w.copy(
            photoPath = null,
            photoUrl = null,
            removePhoto = w.photoUrl != null || w.removePhoto,
        ))
    }

    fun wizardBack() = _state.value.wizard?.let { if (it.step > 0) updateWizard(it.copy(step = it.step - 1)) } ?: Unit

    fun wizardNext() {
        val w = _state.value.wizard ?: return
        when (w.step) {
            0 -> {
                // The trimmed name must be at least 2 characters, and a category must be chosen
                // before leaving the first step.
                if (w.name.trim().length < 2) { say("Give the recipe a name, e.g. Mom's bobotie."); return }
                if (w.category == null) { say("Pick what kind of dish it is - choose Other if nothing fits."); return }
            }
            1 -> if (w.ingredients.isEmpty()) { say("Add at least one ingredient (tap ➕ Add ingredient)."); return }
            2 -> if (w.steps.all { it.isBlank() }) { say("Write at least one step, e.g. \"Fry the onions\"."); return }
            // The last step saves instead of advancing. Step 3 has no check.
            4 -> { saveWizard(); return }
        }
        updateWizard(w.copy(step = w.step + 1))
    }

    private fun saveWizard() {
        val w = _state.value.wizard ?: return
        // Steps join into one instructions string (one step per line).
        val instructions = w.steps.map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
        // Blank optional fields go as null. For example, a minutes value of "abc" or "0" sends
        // prep_minutes null, tags "a, ,b" send ["a","b"], and an ingredient amount of "1,5" sends
        // 1.5 while "0" or "x" sends 1.0.
        val body = mapOf(
            "name" to w.name.trim(),
            "category" to w.category,
            "description" to w.description.trim().ifBlank { null },
            "servings" to w.servings,
            "prep_minutes" to (w.minutes.toIntOrNull()?.takeIf { it > 0 }),
            "instructions" to instructions.ifBlank { null },
            "tags" to w.tags.split(',').map { it.trim() }.filter { it.isNotEmpty() },
            "ingredients" to w.ingredients.map { ing ->
                val amt = ing.amount.replace(',', '.').toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0
                mapOf(
                    "product_id" to ing.productId,
                    // Unlinked rows send their typed name as the note;
                    // linked rows send their hint.
                    "note" to if (ing.productId == null) ing.name.trim() else ing.hint,
                    "amount" to amt,
                    "optional" to ing.optional,
                    // Only an unlinked row may ask for a new product.
                    "create_product" to (ing.productId == null && ing.createProduct),
                )
            },
        )
        call {
            // An editId decides between updating the existing recipe and creating a new one.
            // The photo goes up (or is removed) after the save; the wizard stays open with savedId.
            performSaveWizard(w, body)
        }
    }

    // --- Wizard: ingredient slide-over ---

    /** Open the slide-over to add (null index) or edit one ingredient row. */
    fun openIng(index: Int? = null) {
        val w = _state.value.wizard ?: return
        // An index with no row behaves like adding a new ingredient.
        val ing = index?.let { w.ingredients.getOrNull(it) }
        _state.update {
            it.copy(
                ingSheet = if (ing == null) IngSheet(index = null) else IngSheet(
                    index = index,
                    query = ing.name,
                    productId = ing.productId,
                    name = ing.name,
                    unit = ing.unit,
                    amount = ing.amount,
                    optional = ing.optional,
                    createProduct = ing.createProduct,
                    hint = ing.hint,
                ),
            )
        }
    }

    fun updateIng(s: IngSheet) = _state.update { it.copy(ingSheet = s) }

    fun closeIng() = _state.update { it.copy(ingSheet = null) }

    /** Picked an item from the search: link it. */
    fun pickProduct(p: RecipeProductDto) {
        val s = _state.value.ingSheet ?: return
        updateIng(s.copy(
            query = p.name ?: "",
            productId = p.id,
            name = p.name ?: "",
            unit = p.unit,
            createProduct = false,
        ))
    }

    /** Use the typed text as an unlinked ingredient. */
    fun useTyped() {
        val s = _state.value.ingSheet ?: return
        val typed = s.query.trim()
        if (typed.isEmpty()) {
            say("Type the ingredient first.")
            return
        }
        // Switching to typed text drops the product link along with its unit and hint. The
        // createProduct flag is kept.
        updateIng(s.copy(productId = null, name = typed, unit = null, hint = null))
    }

    fun saveIng() {
        val w = _state.value.wizard ?: return
        val s = _state.value.ingSheet ?: return
        // When nothing was picked or confirmed with useTyped, the raw search text becomes the
        // name.
        val name = s.name.ifBlank { s.query }.trim()
        if (name.isEmpty()) { say("Pick an item or type the ingredient."); return }
        // Only an unlinked row may create a product.
        val unlinked = s.productId == null
        val created = unlinked && s.createProduct
        val ing = IngDraft(
            key = s.index?.let { w.ingredients.getOrNull(it)?.key } ?: (nextKey++),
            productId = s.productId,
            name = name,
            unit = s.unit,
            amount = s.amount.ifBlank { "1" },
            optional = s.optional,
            createProduct = created,
            hint = s.hint,
        )
        val list = w.ingredients.toMutableList()
        // An index that is out of range appends instead of replacing, matching the fresh key
        // above.
        if (s.index != null && s.index in list.indices) list[s.index] = ing else list.add(ing)
        _state.update {
            it.copy(wizard = w.copy(ingredients = list), ingSheet = null)
        }
    }

    fun removeIng(index: Int) {
        val w = _state.value.wizard ?: return
        _state.update {
            it.copy(
                wizard = w.copy(ingredients = w.ingredients.filterIndexed { i, _ -> i != index }),
                ingSheet = null,
            )
        }
    }

    // --- Plan ---

    /** Load one week of the meal plan. */
    fun loadPlan(week: LocalDate = _state.value.week) = call {
        // The week is stored before fetching, so the view moves to it even if the fetch fails.
        _state.update { it.copy(week = week) }
        guarded { loadPlanRecipes(week) }
    }

    /** Load one day of the meal plan. */
    fun loadDay(date: LocalDate = _state.value.dayDate) = call {
        // The day is stored before fetching, so the view moves to it even if the fetch fails.
        _state.update { it.copy(dayDate = date) }
        guarded { loadDayRecipes(date) }
    }

    /** Refresh the week + anchor-day views after a mutation; a failed fetch keeps the old list. */
    internal suspend fun refreshPlans() {
        val s = _state.value
        // Both fetches use the week and day captured at the start. Each one fails on its own
        // without clearing the list already shown.
        runCatching { api.mealPlan(s.week.toString()) }.getOrNull()?.let { m ->
            _state.update { it.copy(plan = m.data ?: emptyList()) }
        }
        runCatching { api.mealDay(s.dayDate.toString()) }.getOrNull()?.let { m ->
            _state.update { it.copy(day = m.data ?: emptyList()) }
        }
        WidgetUpdater.refreshSoon(pantry)
    }

    /**
     * New plan entry, optionally for a recipe. The open recipe's current
     * servings are used when it is the one being planned.
     */
    fun startPlan(date: LocalDate = LocalDate.now(), recipe: RecipeDto? = null, meal: String = "dinner") {
        // The recipe picker needs the list, so it is loaded if empty.
        if (_state.value.list.isEmpty()) loadList()
        _state.update {
            it.copy(
                draft = PlanDraft(
                    date = date, meal = meal,
                    recipeId = recipe?.id, recipeName = recipe?.name,
                    servings = if (recipe != null)
                        _state.value.servings.takeIf { _state.value.detail?.recipe?.id == recipe.id }
                            ?: recipe.servings
                    else null,
                    fixedRecipe = recipe != null,
                ),
                entryMenu = null,
            )
        }
    }

    /** Edit an existing entry. */
    fun startMove(e: MealPlanEntryDto) = _state.update {
        it.copy(
            draft = PlanDraft(
                entryId = e.id,
                date = e.date?.let { d -> LocalDate.parse(d) } ?: LocalDate.now(),
                meal = e.meal ?: "dinner",
                recipeId = e.recipeId, recipeName = e.title,
                note = e.note ?: "", servings = e.servings ?: e.recipeServings,
                asText = e.recipeId == null, fixedRecipe = true,
            ),
            entryMenu = null,
        )
    }

    fun updateDraft(d: PlanDraft) = _state.update { it.copy(draft = d) }

    fun closeDraft() = _state.update { it.copy(draft = null) }

    fun saveDraft() {
        val d = _state.value.draft ?: return
        // A new entry needs a recipe or a note. An existing entry can always be saved, even with
        // both empty.
        if (d.entryId == null && (if (d.asText) d.note.isBlank() else d.recipeId == null)) {
            say("Pick a recipe, or type what you're having (e.g. Braai).")
            return
        }
        call {
            // An entryId edits that entry; without one a new entry is added.
            performSaveDraft(d)
        }
    }

    fun openEntry(e: MealPlanEntryDto?) = _state.update { it.copy(entryMenu = e) }

    fun markCooked(e: MealPlanEntryDto, cooked: Boolean, takeStock: Boolean) = call {
        // The entry sheet closes before the request, so it is gone even if the call fails.
        _state.update { it.copy(entryMenu = null) }
        val r = api.planCooked(
            e.id, mapOf("cooked" to cooked, "take_stock" to takeStock),
        )
        say(r.message ?: "Done.")
        refreshPlans()
    }

    fun removeEntry(e: MealPlanEntryDto) = call {
        // The entry sheet closes before the request, so it is gone even if the call fails.
        _state.update { it.copy(entryMenu = null) }
        val r = api.deletePlan(e.id)
        say(r.message ?: "Removed.")
        refreshPlans()
    }

    /** Copy the week before into the viewed one. */
    fun copyLastWeek() = call {
        val r = api.copyWeek(mapOf("week" to _state.value.week.toString()))
        say(r.message ?: "Done.")
        refreshPlans()
    }

    /** Put what the viewed week's plan needs on the shopping list. */
    fun shopForWeek() = call {
        val r = api.planToList(mapOf("week" to _state.value.week.toString()))
        say(r.message ?: "Done.")
    }

    // --- Discover ---

    fun setQuery(q: String) = _state.update { it.copy(query = q) }

    fun search() {
        val q = _state.value.query.trim()
        // The query must be at least 2 characters after trimming before any search is sent.
        if (q.length < 2) { say("Type at least 2 letters, e.g. curry."); return }
        call {
            guarded { performSearch(q) }
        }
    }

    fun openPreview(mealId: String) = call {
        guarded {
            openPreviewRecipes(mealId)
            _state.update {
                it.copy(
                    importServings = 4,
                    importedId = null,
                )
            }
        }
    }

    fun cancelPreview() = _state.update { it.copy(preview = null) }

    /** Forget the last import's result (after its success card closes). */
    fun clearImported() = _state.update { it.copy(importedId = null) }

    fun choose(index: Int, choice: String) = _state.update {
        // Keys are row indexes in the preview, and a later choice for the same row replaces the
        // earlier one.
        it.copy(choices = it.choices + (index to choice))
    }

    fun setAmount(index: Int, text: String) = _state.update {
        it.copy(amounts = it.amounts + (index to text))
    }

    fun setImportServings(n: Int) = _state.update { it.copy(importServings = n.coerceIn(1, 100)) }

    fun doImport() {
        val s = _state.value
        val p = s.preview ?: return
        val id = p.meal?.id ?: return
        // Rows without a choice import as "text". Amounts accept a comma decimal and fall back to
        // 1.0 when missing, zero or unparsable.
        val rows = (p.rows ?: emptyList()).mapIndexed { i, row ->
            ImportRow(
                row.name,
                row.measure,
                s.choices[i] ?: "text",
                s.amounts[i]?.replace(',', '.')?.toDoubleOrNull()?.takeIf { it > 0 } ?: 1.0,
            )
        }
        call {
            val r = api.importRecipe(id, ImportRequest(s.importServings, rows))
            say(r.message ?: "Imported.")
            // importedId holds the new recipe's id for the success card.
            _state.update { it.copy(preview = null, importedId = r.recipe?.id) }
            loadList()
        }
    }
}
