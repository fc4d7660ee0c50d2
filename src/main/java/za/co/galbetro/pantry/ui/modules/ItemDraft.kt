/*
 * Holds an item's form fields as text; id defaults to null and warningPct to "10".
 */
package za.co.galbetro.pantry.ui.modules

data class ItemDraft(
    val id: String? = null,
    val name: String = "",
    val km: String = "",
    val months: String = "",
    val lastKm: String = "",
    val lastDate: String = "",
    val warningPct: String = "10",
)
