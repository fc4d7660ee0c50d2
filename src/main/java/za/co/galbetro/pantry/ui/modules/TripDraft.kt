/*
 * Holds one trip's form values as immutable text, except business, which defaults to true.
 */
package za.co.galbetro.pantry.ui.modules

import java.time.LocalDate

/**
 * The date default is read from the system clock at each construction, as yyyy-MM-dd text.
 */
data class TripDraft(
    val date: String = LocalDate.now().toString(),
    val start: String = "",
    val end: String = "",
    val business: Boolean = true,
    val from: String = "",
    val to: String = "",
    val reason: String = "",
)
