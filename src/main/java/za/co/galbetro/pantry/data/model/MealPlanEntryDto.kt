/*
 * Holds one meal plan entry, with id as the only field that cannot be null.
 */
package za.co.galbetro.pantry.data.model

/**
 * The last seven parameters default to null, so callers may leave them out when constructing an
 * entry.
 */
data class MealPlanEntryDto(
    val id: String,
    val date: String?,
    val meal: String?,
    val mealLabel: String?,
    val recipeId: String?,
    val title: String?,
    val servings: Int?,
    val cooked: Boolean?,
    val note: String? = null,
    val recipeServings: Int? = null,
    val photoUrl: String? = null,
    val emoji: String? = null,
    val prepMinutes: Int? = null,
    val canCook: Boolean? = null,
    val missing: Int? = null,
)
