package za.co.galbetro.pantry.work

/** What one [SyncRunner.run] did: ops the server settled or rejected, and what still waits. */
data class SyncOutcome(
    val pushed: Int,
    val failed: Int,
    val needsRetry: Boolean,
    val remaining: Int,
    val manual: Boolean,
)
