/*
 * One usage line pairing a key and label with used and max counts, all nullable.
 */
package za.co.galbetro.pantry.data.model

data class UsageRow(
    val key: String?,
    val label: String?,
    val used: Int?,
    val max: Int?
)
