package za.co.galbetro.pantry.ui

import kotlin.jvm.internal.Lambda

import za.co.galbetro.pantry.data.QueuedOp

/**
 * Maps a list index to the key of the op at that position.
 */
class WaitingToSyncPendingKey(
    private val key: (Any) -> Any,
    private val items: List<QueuedOp>,
) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(i: Int): Any {
        val op: QueuedOp = items[i]
        return key.invoke(op)
    }
}
