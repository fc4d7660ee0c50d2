package za.co.galbetro.pantry.ui.modules

/** A checkable reminder. */
data class ReminderPick(
    val name: String,
    val on: Boolean,
    val km: String,
    val months: String,
    val lastKm: String = "",
    val lastDate: String = "",
)
