package za.co.galbetro.pantry.ui.modules

import java.time.LocalDate

/** Planner entry draft. */
data class PlanDraft(
    val entryId: String? = null,
    val date: LocalDate = LocalDate.now(),
    val meal: String = "dinner",
    val recipeId: String? = null,
    val recipeName: String? = null,
    val note: String = "",
    val servings: Int? = null,
    val asText: Boolean = false,
    val query: String = "",
    val swap: Boolean = true,
    val fixedRecipe: Boolean = false,
)
