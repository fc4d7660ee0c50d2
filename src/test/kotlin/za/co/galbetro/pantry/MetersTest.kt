/*
 * Covers the meters feature: the add-a-meter wizard for conventional and prepaid meters, usage and
 * balance figures, editing and deleting, and a reading saved offline. Tests create meters either
 * through the wizard or straight in the stub home, and move the first entry back in time in the
 * store so the app has a span to average over. Figures on screen are checked against the values
 * typed, and the offline reading is replayed with SyncRunner and compared with the queued
 * operation.
 */
package za.co.galbetro.pantry

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Meter
import stubserver.MeterEntry
import za.co.galbetro.pantry.work.SyncRunner

/** Meters: the wizard, readings, prepaid purchases and balance, edit and delete, offline readings. */
@RunWith(RobolectricTestRunner::class)
class MetersTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)

    @After fun tearDown() = s.stop()

    /** Moves the meter's first entry [days] back, as if it had been read then. */
    private fun backdateFirstEntry(days: Long) {
        val m = s.home.meters.single()
        val e = m.entries[0]
        // The entry is replaced with one that has the same id, type and value; only its time moves
        // back.
        m.entries[0] = MeterEntry(e.id, e.type, LocalDateTime.now().minusDays(days), e.value)
    }

    /** The wizard from the empty list; [prepaid] picks the mode, [first] is the first reading. */
    private fun addMeter(prepaid: Boolean, price: String?, first: String) {
        s.drawer("Meters")
        s.click("➕ Add a meter")
        if (prepaid) s.click("Prepaid")
        // The wizard goes from mode to meter number, then price, then the first value, each step
        // opened by Next.
        s.click("Next")
        s.waitFor("Meter number (optional)")
        s.click("Next")
        // With a null price the price field is left empty.
        if (price != null) s.type("Price per kWh", price)
        s.click("Next")
        s.type(if (prepaid) "Balance on the meter now" else "First reading", first)
        s.click("Save")
        s.click("Open the meter")
        // A prepaid meter's first value is its balance; a conventional meter's is a reading.
        s.waitFor(if (prepaid) "Balance $first kWh" else "Reading $first kWh")
    }

    @Test
    fun aConventionalMeterFromTheWizardGetsItsAveragePerDayFromTwoReadings() {
        s.signedIn()
        addMeter(prepaid = false, price = "2.50", first = "1000")
        backdateFirstEntry(10)
        s.click("Add reading")
        s.type("Reading (kWh)", "1050")
        s.click("Save")
        // 1050 − 1000 = 50 kWh over 10 days gives 5 a day, and all of it falls within the last 30
        // days.
        s.waitFor("5 kWh/day")
        s.waitFor("Last 30 days: 50 kWh")
        // The typed 2.50 is stored in cents as 250.
        assertEquals(250L, s.home.meters.single().unitPriceCents)
        // The dashboard shows the average and its cost.
        compose.onNode(hasContentDescription("Back")).performClick()
        s.drawer("Home")
        // 5 kWh a day at R2.50 per kWh costs R12.50 a day.
        s.waitFor("Electricity · 5.0 kWh/day · ~R 12.50/day")
    }

    @Test
    fun aPrepaidMeterCountsPurchasesIntoTheBalanceAndDaysLeft() {
        s.signedIn()
        addMeter(prepaid = true, price = null, first = "100")
        backdateFirstEntry(10)
        s.click("Add purchase or balance")
        s.type("Units bought (kWh)", "50")
        s.click("Save")
        // A purchase without the amount paid is refused until that is filled in.
        s.waitFor("Enter what you paid.")
        s.type("Paid (R)", "100")
        s.click("Save")
        s.waitFor("Bought 50 kWh · paid R 100.00")
        // The balance is the 100 on the meter plus the 50 bought.
        s.waitFor("Balance: 150 kWh")
        s.click("Add purchase or balance")
        s.click("Balance on meter")
        s.type("Balance on the meter (kWh)", "70")
        s.click("Save")
        // 100 + 50 − 70 = 80 kWh in 10 days: 8 a day, so 70 lasts about 8 days.
        s.waitFor("Balance: 70 kWh · about 8 days left")
        // R100 paid for 50 kWh is R2.00 per kWh.
        s.waitFor("Average cost R 2.00 per kWh")
    }

    @Test
    fun aMeterIsEditedAndDeleted() {
        s.home.meters += Meter(s.server.store.nextId(), "Geyser")
        s.signedIn()
        s.drawer("Meters")
        s.click("Geyser")
        // Editing starts from the loaded meter.
        s.waitFor("Last 30 days")
        s.click("✏️")
        s.click("Next")
        s.type("Name", "Main house")
        s.click("Next")
        s.click("Save")
        s.waitFor("Main house saved.")
        assertEquals("Main house", s.home.meters.single().name)
        // The snackbar lies over the wizard's buttons until it goes.
        s.waitGone("Main house saved.")
        s.click("✏️")
        s.click("Next")
        s.click("Next")
        // Delete sits on the wizard's last step and asks for confirmation first.
        s.click("🗑️ Delete this meter")
        s.waitFor("All its readings and purchases are deleted too.")
        s.click("Delete")
        s.waitFor("No meters yet")
        assertTrue(s.home.meters.isEmpty())
    }

    @Test
    fun aReadingWithoutAConnectionIsQueuedShownPendingAndSynced() {
        val meter = Meter(s.server.store.nextId(), "Geyser")
        s.home.meters += meter
        s.signedIn()
        s.drawer("Meters")
        s.click("Geyser")
        s.waitFor("Add reading")
        s.server.reachable = false
        s.click("Add reading")
        s.type("Reading (kWh)", "1234")
        s.click("Save")
        // The queued reading shows at once, marked as waiting to upload.
        s.waitFor("Waiting to upload · Geyser: 1234 kWh")
        s.waitFor("1 entries waiting to sync")
        val op = s.app.offlineQueue.ops.value.single()
        assertEquals("meter_entry.add", op.type)
        // Payload values are strings, so the meter id is compared as text.
        assertEquals(meter.id.toString(), op.payload["meter_id"])
        s.server.reachable = true
        runBlocking { SyncRunner.run(s.app) }
        // The queued payload carries the op_uuid of the online try, so the server can deduplicate.
        assertEquals(op.payload["op_uuid"], meter.entries.single().opUuid)
        assertEquals(1234.0, meter.entries.single().value, 0.0)
        s.waitGone("Waiting to upload")
    }
}
