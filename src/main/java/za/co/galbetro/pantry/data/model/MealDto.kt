/*
 * Describes one meal with a required id; every descriptive and URL field may be null.
 */
package za.co.galbetro.pantry.data.model

data class MealDto(
    val id: String,
    val name: String?,
    val category: String?,
    val area: String?,
    val instructions: String?,
    val imageUrl: String?,
    val sourceUrl: String?
)
