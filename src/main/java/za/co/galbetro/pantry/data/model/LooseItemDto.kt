/*
 * Describes one loose item, where only the name is non-null and every other field may be null.
 */
package za.co.galbetro.pantry.data.model

data class LooseItemDto(
    val name: String,
    val emoji: String?,
    val groupId: String?,
    val unitId: String?,
    val unit: String?,
    val locationId: String?,
    val days: Int?,
    val exists: Boolean?
)
