package za.co.galbetro.pantry.data.model

/**
 * Details of a community recipe.
 */
data class CommunityDetailResponse(
    val recipe: CommunityRecipeDto?,
    val ingredients: List<CommunityIngredientDto>?,
    val mine: Boolean?,
    val copyId: String?,
    val myRating: Int?,
    val canManage: Boolean?,
    val reportReasons: List<KeyLabelDto>?,
    /** Owner's display name */
    val ownerName: String? = null,
)
