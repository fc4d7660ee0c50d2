/*
 * Holds one meal search result, where every field except id may be null.
 */
package za.co.galbetro.pantry.data.model

data class MealSearchDto(
    val id: String,
    val name: String?,
    val thumb: String?,
    val category: String?,
    val area: String?
)
