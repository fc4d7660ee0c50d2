/*
 * Immutable state of a multi-step meter form, starting at step 0 with electricity, kWh and
 * conventional-mode defaults.
 */
package za.co.galbetro.pantry.ui.modules

/**
 * The number, price and first fields are held as strings, and reminderDays defaults to 7 but may
 * be null.
 */
data class MeterWizard(
    val step: Int = 0,
    val editId: String? = null,
    val utility: String = "electricity",
    val mode: String = "conventional",
    val name: String = "Electricity",
    val unit: String = "kWh",
    val number: String = "",
    val price: String = "",
    val reminderDays: Int? = 7,
    val first: String = "",
    val photoPath: String? = null,
    val savedId: String? = null,
)
