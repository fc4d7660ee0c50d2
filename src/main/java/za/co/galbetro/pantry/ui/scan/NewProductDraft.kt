package za.co.galbetro.pantry.ui.scan

/** Draft for a product that does not exist yet. */
data class NewProductDraft(
    val name: String = "",
    val groupId: String? = null,
    val locationId: String? = null,
    val unitId: String? = null,
    val bestBeforeDays: Int? = null,
    val minStock: Double = 0.0,
)
