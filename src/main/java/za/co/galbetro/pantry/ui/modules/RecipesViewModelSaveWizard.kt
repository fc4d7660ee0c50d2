package za.co.galbetro.pantry.ui.modules

import java.io.File

import kotlinx.coroutines.flow.update

import za.co.galbetro.pantry.data.model.RecipeSaveResponse
import za.co.galbetro.pantry.ui.photoPart

internal suspend fun RecipesViewModel.performSaveWizard(wiz: RecipeWizard, body: Map<String, Any?>) {
    val res: RecipeSaveResponse =
        if (wiz.editId == null) api.createRecipe(body) else api.updateRecipe(wiz.editId, body)
    // Without an id from the response or the wizard there is nothing to attach a photo to, so
    // nothing below runs.
    val savedId = res.recipe?.id ?: wiz.editId ?: return
    // Said before the photo, so a photo failure below replaces it.
    say(res.message ?: "Recipe saved.")

    // The photo goes up as its own request; a failed upload does not undo
    // the save. The file is deleted after the attempt.
    wiz.photoPath?.let { path ->
        val file = File(path)
        if (file.exists()) {
            runCatching { api.recipePhoto(savedId, photoPart(file)) }
                .onFailure { say("Saved, but the photo did not upload: ${pantry.apiClient.describe(it)}") }
            file.delete()
        }
    } ?: run {
        // No new photo was picked: remove the existing one only if asked.
        if (wiz.removePhoto) runCatching { api.removeRecipePhoto(savedId) }
            .onFailure { say("Saved, but the photo was not removed: ${pantry.apiClient.describe(it)}") }
    }

    // photoPath is cleared since the file is gone; savedId keeps the id.
    _state.update { it.copy(wizard = wiz.copy(photoPath = null, savedId = savedId)) }
    // Refresh the list, and reopen the detail if it shows this recipe.
    loadList()
    if (_state.value.detail?.recipe?.id == savedId) open(savedId)
}
