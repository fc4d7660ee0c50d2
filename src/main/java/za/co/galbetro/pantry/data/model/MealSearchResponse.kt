/*
 * Wraps the meal search result list, which may itself be null.
 */
package za.co.galbetro.pantry.data.model

data class MealSearchResponse(val data: List<MealSearchDto>?)
