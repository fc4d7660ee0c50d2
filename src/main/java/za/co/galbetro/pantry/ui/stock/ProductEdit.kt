package za.co.galbetro.pantry.ui.stock

/** Edited field values of a product. */
data class ProductEdit(
    val name: String,
    val groupId: String?,
    val locationId: String?,
    val unitId: String?,
    val minStock: Double,
    val autoAdd: Boolean,
    val bestBeforeDays: Int,
    val daysAfterOpen: Int,
    val daysAfterFreezing: Int,
)
