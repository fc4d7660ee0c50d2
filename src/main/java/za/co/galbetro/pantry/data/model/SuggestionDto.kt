/*
 * Holds one product suggestion; all seven properties are nullable and none has a default.
 */
package za.co.galbetro.pantry.data.model

data class SuggestionDto(
    val catalogueProductId: Long?,
    val barcode: String?,
    val name: String?,
    val brand: String?,
    val groupName: String?,
    val imageUrl: String?,
    val defaultBestBeforeDays: Int?,
)
