/*
 * Immutable form values for one meter entry, defaulting to type "reading" with no photo.
 */
package za.co.galbetro.pantry.ui.modules

data class MeterDraft(
    val type: String = "reading",
    val value: String = "",
    val amount: String = "",
    val token: String = "",
    val note: String = "",
    val photoPath: String? = null,
)
