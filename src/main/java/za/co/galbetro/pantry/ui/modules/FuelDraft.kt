/*
 * Holds a fuel entry's form fields, mostly as text, with the date defaulting to today's yyyy-MM-dd
 * string and fullTank defaulting to true.
 */
package za.co.galbetro.pantry.ui.modules

import java.time.LocalDate

data class FuelDraft(
    val date: String = LocalDate.now().toString(),
    val odometer: String = "",
    val fuelType: String? = null,
    val litres: String = "",
    val total: String = "",
    val fullTank: Boolean = true,
    val station: String = "",
    val oilLitres: String = "",
    val oilCost: String = "",
    val tyresChecked: Boolean = false,
    val tyreNote: String = ""
)
