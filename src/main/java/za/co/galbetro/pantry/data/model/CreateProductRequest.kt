/*
 * Carries the fields for creating a product. Only name is non-null, and autoAddToList stays true
 * unless a caller passes false.
 */
package za.co.galbetro.pantry.data.model

data class CreateProductRequest(
    val name: String,
    val productGroupId: String?,
    val locationId: String?,
    val quantityUnitId: String?,
    val minStockAmount: Double?,
    val defaultBestBeforeDays: Int?,
    val barcodes: List<String>?,
    val autoAddToList: Boolean = true,
    val catalogueProductId: Long?,
    val imageUrl: String?
)
