/*
 * Pairs a week value with its entry list; canManage and ownerName default to null.
 */
package za.co.galbetro.pantry.data.model

data class MealPlanResponse(
    val week: String?,
    val data: List<MealPlanEntryDto>?,
    val canManage: Boolean? = null,
    val ownerName: String? = null,
)
