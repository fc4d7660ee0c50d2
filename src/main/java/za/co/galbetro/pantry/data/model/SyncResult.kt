/*
 * One op's outcome, tied to its queued op by opUuid, which may be null.
 */
package za.co.galbetro.pantry.data.model

data class SyncResult(
    val opUuid: String?,
    val status: String?,
    val message: String?
)
