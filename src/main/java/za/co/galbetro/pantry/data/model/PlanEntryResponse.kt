/*
 * Pairs a nullable meal plan entry with a nullable message string.
 */
package za.co.galbetro.pantry.data.model

data class PlanEntryResponse(
    val entry: MealPlanEntryDto?,
    val message: String?,
)
