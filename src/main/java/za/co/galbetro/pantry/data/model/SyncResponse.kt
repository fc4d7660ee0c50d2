/*
 * Holds per-op results and a server time; either may be null.
 */
package za.co.galbetro.pantry.data.model

data class SyncResponse(
    val results: List<SyncResult>?,
    val serverTime: String?
)
