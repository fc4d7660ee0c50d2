/*
 * Holds a named reminder template with optional kilometre and month intervals.
 */
package za.co.galbetro.pantry.data.model

data class ReminderTemplateDto(
    val name: String,
    val intervalKm: Long?,
    val intervalMonths: Int?,
    val defaultOn: Boolean?
)
