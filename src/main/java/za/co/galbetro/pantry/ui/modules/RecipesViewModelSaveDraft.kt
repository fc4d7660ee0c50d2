/*
 * Saves a plan entry draft: with no entryId it adds a new entry, otherwise it updates that entry.
 * It then shows the server's message, closes the draft and reloads the plans.
 */
package za.co.galbetro.pantry.ui.modules

import kotlinx.coroutines.flow.update

import za.co.galbetro.pantry.data.model.PlanEntryResponse

internal suspend fun RecipesViewModel.performSaveDraft(draft: PlanDraft) {
    // A text entry sends its trimmed note with null recipe_id and servings. An update sends only
    // date, meal, servings and swap.
    val res: PlanEntryResponse =
        if (draft.entryId == null) api.addPlan(
            mapOf(
                "date" to draft.date.toString(), "meal" to draft.meal,
                "recipe_id" to if (draft.asText) null else draft.recipeId,
                "note" to if (draft.asText) draft.note.trim() else null,
                "servings" to if (!draft.asText) draft.servings else null,
            ),
        ) else api.updatePlan(
            draft.entryId,
            mapOf(
                "date" to draft.date.toString(), "meal" to draft.meal,
                "servings" to draft.servings, "swap" to draft.swap,
            ),
        )
    say(res.message ?: "Saved.")
    _state.update { it.copy(draft = null) }
    refreshPlans()
}
