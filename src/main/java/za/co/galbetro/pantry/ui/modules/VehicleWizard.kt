package za.co.galbetro.pantry.ui.modules

/** State of the add/edit-vehicle wizard. */
data class VehicleWizard(
    val step: Int = 0,
    val editId: String? = null,
    val kind: String = "car",
    val name: String = "",
    val make: String = "",
    val model: String = "",
    val year: String = "",
    val registration: String = "",
    val fuelType: String? = null,
    val odometer: String = "",
    val tank: String = "",
    val reminders: List<ReminderPick> = emptyList(),
    val savedId: String? = null,
)
