package za.co.galbetro.pantry.ui

import kotlin.jvm.internal.Lambda

import za.co.galbetro.pantry.data.QueuedOp

/**
 * Maps a list index to the content type of that op, which may be null.
 */
class WaitingToSyncPendingContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<QueuedOp>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        val op: QueuedOp = items[i]
        return contentType.invoke(op)
    }
}
