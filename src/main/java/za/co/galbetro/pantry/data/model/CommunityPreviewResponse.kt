/*
 * Bundles a nullable recipe, match rows and product options into one response.
 */
package za.co.galbetro.pantry.data.model

data class CommunityPreviewResponse(
    val recipe: CommunityRecipeDto?,
    val rows: List<CommunityMatchRowDto>?,
    val products: List<ProductOptionDto>?,
)
