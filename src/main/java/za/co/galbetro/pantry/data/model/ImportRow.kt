/*
 * Holds one import row in which name, choice and amount are required and only measure may be null.
 */
package za.co.galbetro.pantry.data.model

data class ImportRow(
    val name: String,
    val measure: String?,
    val choice: String,
    val amount: Double,
)
