package za.co.galbetro.pantry.ui.modules

import java.time.LocalDate

/** Form draft for a new event; defaults to an "oil" event dated today. */
data class EventDraft(
    val type: String = "oil",
    val date: String = LocalDate.now().toString(),
    val odometer: String = "",
    val quantity: String = "",
    val cost: String = "",
    val provider: String = "",
    val note: String = "",
)
