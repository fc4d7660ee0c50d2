package za.co.galbetro.pantry.data.model

/**
 * Single product. Every field except [id] is nullable.
 */
data class ProductDto(
    val id: String,
    val name: String?,
    val productGroupId: String? = null,
    val quantityUnitId: String? = null,
    val autoAddToList: Boolean? = null,
    val bestBeforeDaysAfterFreezing: Int? = null,
    val group: String?,
    val locationId: String?,
    val location: String?,
    val unit: String?,
    val unitPlural: String?,
    val minStockAmount: Double?,
    val defaultBestBeforeDays: Int?,
    val defaultBestBeforeDate: String?,
    val bestBeforeDaysAfterOpen: Int?,
    val barcodes: List<String>?,
    val imageUrl: String?,
    val photoUrl: String?,
    val amount: Double?,
    val amountLabel: String?,
    val amountInStock: Double?,
    val opened: Double?,
    val nextBestBefore: String?,
    val expiry: String?,
    val expiryLabel: String?,
    val belowMin: Boolean?,
    val valueCents: Long?,
    /** Icon identifier for the product group. */
    val groupIcon: String? = null,
    /** Icon identifier for the storage location. */
    val locationIcon: String? = null,
)
