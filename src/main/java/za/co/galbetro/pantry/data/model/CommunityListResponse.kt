/*
 * Wraps community recipe DTOs with paging numbers, categories and canManage, all nullable.
 */
package za.co.galbetro.pantry.data.model

data class CommunityListResponse(
    val data: List<CommunityRecipeDto>?,
    val page: Int?,
    val lastPage: Int?,
    val total: Int?,
    val categories: List<CategoryDto>?,
    val canManage: Boolean?,
)
