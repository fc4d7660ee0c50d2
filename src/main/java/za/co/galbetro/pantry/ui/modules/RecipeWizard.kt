package za.co.galbetro.pantry.ui.modules

/** Recipe wizard state. */
data class RecipeWizard(
    val step: Int = 0,
    val editId: String? = null,
    val name: String = "",
    val description: String = "",
    val category: String? = null,
    val photoPath: String? = null,
    val photoUrl: String? = null,
    val removePhoto: Boolean = false,
    val ingredients: List<IngDraft> = emptyList(),
    val steps: List<String> = listOf(""),
    val servings: Int = 4,
    val minutes: String = "",
    val tags: String = "",
    val savedId: String? = null,
)
