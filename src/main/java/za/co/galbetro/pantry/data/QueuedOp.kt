package za.co.galbetro.pantry.data

/**
 * A write op waiting to be flushed to the server.
 */
data class QueuedOp(
    val opUuid: String,
    val homeId: String,
    val type: String,
    val payload: Map<String, Any?>,
    val label: String,
    val createdAt: Long = System.currentTimeMillis(),
    /** Non-null marks the op as failed. */
    val error: String? = null,
) {
    /**
     * Derived from error, so clearing error is the only way to un-fail an op.
     */
    val failed get() = error != null
}
