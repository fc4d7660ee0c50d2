package za.co.galbetro.pantry.data.model

/**
 * Result of a clear; removed is nullable, so handle a missing count.
 */
data class ClearResponse(
    /** Number of items removed */
    val removed: Int?,
)
