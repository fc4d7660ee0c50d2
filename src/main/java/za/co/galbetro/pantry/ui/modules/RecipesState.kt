package za.co.galbetro.pantry.ui.modules

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import za.co.galbetro.pantry.data.model.CategoryDto
import za.co.galbetro.pantry.data.model.ImportPreviewResponse
import za.co.galbetro.pantry.data.model.KeyLabelDto
import za.co.galbetro.pantry.data.model.MealPlanEntryDto
import za.co.galbetro.pantry.data.model.MealSearchDto
import za.co.galbetro.pantry.data.model.RecipeDetailResponse
import za.co.galbetro.pantry.data.model.RecipeDto
import za.co.galbetro.pantry.data.model.RecipeProductDto

/**
 * Everything the Recipes screen renders, covering the saved-recipe library
 * and the weekly meal planner.
 */
data class RecipesState(
    // --- Library ---
    val list: List<RecipeDto> = emptyList(),
    val loaded: Boolean = false,
    val locked: String? = null,
    val canManage: Boolean = false,
    val ownerName: String? = null,
    val categories: List<CategoryDto> = emptyList(),
    /** The active filter key; null = All. */
    val filter: String? = null,

    // --- Recipe detail ---
    val detail: RecipeDetailResponse? = null,
    val servings: Int = 4,
    val pendingAction: String? = null,

    // --- Meal planner ---
    /** The Monday of the shown week. */
    val week: LocalDate = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)),
    val plan: List<MealPlanEntryDto> = emptyList(),
    val planLoaded: Boolean = false,
    /** The selected day. */
    val dayDate: LocalDate = LocalDate.now(),
    /** That day's planned entries. */
    val day: List<MealPlanEntryDto> = emptyList(),
    val dayLoaded: Boolean = false,
    /** The meal slots in the day's order (from the options), e.g. breakfast, lunch, dinner. */
    val meals: List<KeyLabelDto> = emptyList(),
    /** The active plan sheet, or null. */
    val draft: PlanDraft? = null,
    /** The planned-meal menu sheet for this entry, or null. */
    val entryMenu: MealPlanEntryDto? = null,

    /** The product pool; empty until loaded. */
    val products: List<RecipeProductDto> = emptyList(),

    // --- Add meal + its ingredients sheet ---
    val wizard: RecipeWizard? = null,
    val ingSheet: IngSheet? = null,

    // --- Import from the web ---
    val query: String = "",
    val results: List<MealSearchDto> = emptyList(),
    val searched: Boolean = false,
    val preview: ImportPreviewResponse? = null,
    val choices: Map<Int, String> = emptyMap(),
    val amounts: Map<Int, String> = emptyMap(),
    val importServings: Int = 4,
    val importedId: String? = null,
)
