/*
 * Holds the meal plan entries for one date; ownerName defaults to null when not passed.
 */
package za.co.galbetro.pantry.data.model

data class MealDayResponse(
    val date: String?,
    val data: List<MealPlanEntryDto>?,
    val canManage: Boolean?,
    val ownerName: String? = null
)
