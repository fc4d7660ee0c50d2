/*
 * Holds one recipe's data; only id is required, every other field is nullable, and the last seven
 * default to null so callers may omit them.
 */
package za.co.galbetro.pantry.data.model

data class RecipeDto(
    val id: String,
    val name: String?,
    val description: String?,
    val servings: Int?,
    val prepMinutes: Int?,
    val imageUrl: String?,
    val canCook: Boolean?,
    val missing: Int?,
    val instructions: String?,
    val sourceUrl: String?,
    val photoUrl: String? = null,
    val category: String? = null,
    val emoji: String? = null,
    val tags: List<String>? = null,
    val tagsText: String? = null,
    val shared: Boolean? = null,
    val fromCommunity: Boolean? = null,
)
