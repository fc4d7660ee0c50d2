package za.co.galbetro.pantry

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.galbetro.pantry.data.model.PurchaseRequest
import za.co.galbetro.pantry.work.SyncRunner
import za.co.galbetro.pantry.work.SyncWorker

/** Offline writes: the worker, the "Waiting to sync" page, refusals fixed, duplicates, deletes. */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)

    @After fun tearDown() = s.stop()

    private val milk get() = s.product("Milk")
    private fun milkHeld() = s.home.stockOf(milk.id)
    /**
     * Queues a consume of [amount] for Milk in home "1", labelled "Use <amount> Milk". A Double
     * prints as "1.0", which is the text the page tests wait for.
     */
    private fun useMilk(amount: Double) =
        s.app.offlineQueue.add("1", "stock.consume", mapOf("product_id" to milk.id.toString(), "amount" to amount, "spoiled" to false), "Use $amount Milk")

    /** The page's own "Sync now" (sends everything) stands above the cards' ones. */
    private fun syncAll() {
        // Several "Sync now" buttons can be on screen. The one nearest the top of the root bounds
        // is the page-wide one.
        val top = compose.onAllNodes(hasText("Sync now")).fetchSemanticsNodes().minBy { it.boundsInRoot.top }
        // Matches the chosen node by its semantics id, because its text alone would match every
        // card's button too.
        compose.onNode(SemanticsMatcher("the top one") { it.id == top.id }).performClick()
    }

    @Test
    fun theWorkerRetriesWhileTheServerIsAwayThenSends() = runBlocking {
        s.signedIn()
        val before = milkHeld()
        useMilk(1.0)
        val worker = TestListenableWorkerBuilder<SyncWorker>(s.app).build()
        s.server.reachable = false
        // With the server unreachable the worker asks for a retry and keeps the op. After
        // reconnecting it succeeds and empties the queue.
        assertEquals(ListenableWorker.Result.retry(), worker.doWork())
        assertEquals(1, s.app.offlineQueue.ops.value.size)
        s.server.reachable = true
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertTrue(s.app.offlineQueue.ops.value.isEmpty())
        // Exactly one litre was used, so stock drops by 1.0. The tolerance absorbs floating-point
        // error.
        assertEquals(before - 1.0, milkHeld(), 1e-9)
    }

    @Test
    fun aRefusedOpIsParkedFixedAndSentAgain() {
        s.signedIn()
        val before = milkHeld()
        useMilk(1.0)
        // An amount of 0 is refused by the server. It stays in the queue marked failed while the
        // other op is sent.
        useMilk(0.0)
        s.drawer("Waiting to sync (2)")
        syncAll()
        // One of two ops sent, so the summary reads "1 synced, 1 could not be saved".
        s.waitFor("1 synced, 1 could not be saved")
        s.waitFor("Couldn't be saved")
        s.waitFor("The amount must be more than 0.")
        assertEquals(before - 1.0, milkHeld(), 1e-9)
        assertTrue(s.app.offlineQueue.ops.value.single().failed)

        s.click("Fix")
        s.type("amount", "1")
        s.click("Save & sync")
        s.waitFor("All synced")
        // After fixing the amount to 1 and resending, both litres have been used: before - 2.0.
        assertEquals(before - 2.0, milkHeld(), 1e-9)
        // The refusal stays readable under "Older messages" until cleared.
        s.waitFor("Use 0.0 Milk: The amount must be more than 0.")
        s.click("Clear")
        s.waitGone("Older messages")
    }

    @Test
    fun aDuplicateIsSettledOnceAndADeletedOpIsNeverSent() {
        s.signedIn()
        val rice = s.product("Rice")
        val before = s.home.stockOf(rice.id)
        // The purchase reached the server, but the phone queued it as well (the answer was lost).
        runBlocking { s.app.apiClient.api.purchase(PurchaseRequest(rice.id.toString(), 1.0, null, null, null, "op-1")) }
        // Carries the same op_uuid "op-1" as the purchase already sent above, so the server must
        // treat it as that purchase and not add a second kilogram.
        s.app.offlineQueue.add("1", "stock.purchase", mapOf("product_id" to rice.id.toString(), "amount" to 1.0, "op_uuid" to "op-1"), "Add 1 Rice")
        useMilk(1.0)
        val milkBefore = milkHeld()
        s.drawer("Waiting to sync (2)")
        s.waitFor("Use 1.0 Milk")
        // Index 1 is the second card's delete button, the Milk op queued second. The "Delete"
        // click after it confirms the removal.
        compose.onAllNodes(hasContentDescription("Delete"))[1].performClick()
        s.click("Delete")
        s.waitGone("Use 1.0 Milk")
        syncAll()
        s.waitFor("All synced")
        assertEquals(before + 1.0, s.home.stockOf(rice.id), 1e-9)
        // The deleted Milk op was never sent, so Milk is unchanged. Rice rose by only the single
        // kilogram.
        assertEquals(milkBefore, milkHeld(), 1e-9)
    }

    @Test
    fun signedOutNothingIsSent() = runBlocking {
        s.signedIn()
        val before = milkHeld()
        useMilk(1.0)
        // With the session cleared, a sync run must send nothing and report the op as still
        // remaining.
        s.app.session.clearSession()
        val outcome = SyncRunner.run(s.app)
        assertEquals(0, outcome.pushed)
        assertEquals(1, outcome.remaining)
        assertEquals(1, s.app.offlineQueue.ops.value.size)
        assertEquals(before, milkHeld(), 1e-9)
    }
}
