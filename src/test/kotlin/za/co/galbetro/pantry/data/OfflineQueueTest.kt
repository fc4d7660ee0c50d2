/*
 * Exercises OfflineQueue as sync relies on it. Added ops are persisted, so a fresh queue on the
 * same context reads them back in order with their payload types. markFailed parks an op with its
 * error. retry replaces a parked op at the same position, under a new op uuid and a new payload.
 * remove and clear delete ops for every later reader as well.
 */
package za.co.galbetro.pantry.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The queue's rules that sync rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OfflineQueueTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun opsPersistAndFailedOpsAreParkedRetriedAndRemoved() {
        val queue = OfflineQueue(context)
        val buy = queue.add("1", "stock.purchase", mapOf("product_id" to 7L, "amount" to 1.5, "note" to null), "Add 1.5 Milk")
        val tick = queue.add("1", "list.update", mapOf("id" to 3L), null)
        // With a null label, the op's type is used as its label.
        assertEquals("list.update", tick.label)

        // A new queue on the same preferences reads what the first one wrote.
        val again = OfflineQueue(context)
        // The fresh queue returns the ops in the order they were added.
        assertEquals(listOf(buy.opUuid, tick.opUuid), again.ops.value.map { it.opUuid })
        // assertEquals compares boxed values, so these pass only if reloading keeps 7 as a Long
        // and 1.5 as a Double.
        assertEquals(7L, again.ops.value[0].payload["product_id"])
        assertEquals(1.5, again.ops.value[0].payload["amount"])

        // Failures are keyed by op uuid; an op not named keeps a null error.
        again.markFailed(mapOf(buy.opUuid to "Unknown product"))
        val parked = again.ops.value[0]
        assertTrue(parked.failed)
        assertEquals("Unknown product", parked.error)
        assertNull(again.ops.value[1].error)

        // For a known uuid, retry returns the replacement op, which has a new uuid and no error.
        // Its payload fully replaces the old one at index 0 rather than merging with it.
        val retried = again.retry(buy.opUuid, mapOf("product_id" to 8L))!!
        assertNotEquals(buy.opUuid, retried.opUuid)
        assertNull(retried.error)
        assertEquals(mapOf("product_id" to 8L), again.ops.value[0].payload)

        again.remove(listOf(tick.opUuid))
        // Removal is persisted, so a new queue sees only the retried op.
        assertEquals(listOf(retried.opUuid), OfflineQueue(context).ops.value.map { it.opUuid })
        again.clear()
        assertTrue(OfflineQueue(context).ops.value.isEmpty())
    }
}
