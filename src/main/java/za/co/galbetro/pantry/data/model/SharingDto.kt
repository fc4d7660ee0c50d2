/*
 * Holds an item's sharing, visibility, rating and origin details; every property is nullable with
 * no default, so each must be passed, even as null.
 */
package za.co.galbetro.pantry.data.model

data class SharingDto(
    val shared: Boolean?,
    val hidden: Boolean?,
    val hiddenReason: String?,
    val problems: List<String>?,
    val saveCount: Int?,
    val ratingAvg: Double?,
    val ratingCount: Int?,
    val sharedBy: String?,
    val external: Boolean?,
    val fromCommunity: Boolean?,
    val originalId: String?,
    val originalBy: String?,
    val myRating: Int?,
)
