/*
 * Holds one shared recipe's data. Only id is required and every other field may be null.
 * Instructions defaults to null, so callers can leave it out.
 */
package za.co.galbetro.pantry.data.model

data class CommunityRecipeDto(
    val id: String,
    val name: String?,
    val description: String?,
    val servings: Int?,
    val prepMinutes: Int?,
    val photoUrl: String?,
    val category: String?,
    val categoryLabel: String?,
    val emoji: String?,
    val tags: List<String>?,
    val sharedBy: String?,
    val saveCount: Int?,
    val ratingAvg: Double?,
    val ratingCount: Int?,
    val instructions: String? = null
)
