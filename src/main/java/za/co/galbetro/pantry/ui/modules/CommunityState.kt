package za.co.galbetro.pantry.ui.modules

import za.co.galbetro.pantry.data.model.CategoryDto
import za.co.galbetro.pantry.data.model.CommunityDetailResponse
import za.co.galbetro.pantry.data.model.CommunityPreviewResponse
import za.co.galbetro.pantry.data.model.CommunityRecipeDto

/**
 * Community screen state: the paged recipe list with its filters, the
 * category list, manage permission, open detail and preview, and detail UX
 * (ingredient selections, amounts, servings).
 */
data class CommunityState(
    val list: List<CommunityRecipeDto> = emptyList(),
    val page: Int = 1,
    val lastPage: Int = 1,
    val total: Int = 0,
    val loaded: Boolean = false,
    val locked: String? = null,
    val query: String = "",
    val category: String? = null,
    val sort: String = "popular",
    val categories: List<CategoryDto> = emptyList(),
    val canManage: Boolean = false,
    val detail: CommunityDetailResponse? = null,
    val preview: CommunityPreviewResponse? = null,
    val choices: Map<Int, String> = emptyMap(),
    val amounts: Map<Int, String> = emptyMap(),
    val servings: Int = 4,
    val savedId: String? = null,
)
