/*
 * Holds one community recipe ingredient; every field is nullable.
 */
package za.co.galbetro.pantry.data.model

data class CommunityIngredientDto(
    val name: String?,
    val amount: Double?,
    val unit: String?,
    val measure: String?,
    val tracked: Boolean?,
    val optional: Boolean?,
)
