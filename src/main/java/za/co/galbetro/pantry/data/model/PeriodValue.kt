/*
 * A value with optional month and week labels; every field is nullable.
 */
package za.co.galbetro.pantry.data.model

data class PeriodValue(
    val month: String?,
    val week: String?,
    val value: Double?,
)
