package za.co.galbetro.pantry

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Fill
import stubserver.ServiceItem
import stubserver.Vehicle
import za.co.galbetro.pantry.work.SyncRunner

/** Vehicles: the wizard, fill-ups, logbook trips, service reminders, edit, delete, photo, offline. */
@RunWith(RobolectricTestRunner::class)
class VehiclesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)
    private val store get() = s.server.store

    @After fun tearDown() = s.stop()

    /**
     * Adds a vehicle with a 1000 km odometer and petrol95 fuel to the seeded home. Call it before
     * signing in, so the first load already lists it.
     */
    private fun polo(): Vehicle = Vehicle(store.nextId(), "Polo").apply {
        odometerKm = 1000
        fuelType = "petrol95"
        s.home.vehicles += this
    }

    private fun openVehicles() {
        s.signedIn()
        s.drawer("Vehicles")
    }

    private fun openPolo() {
        openVehicles()
        s.click("Polo")
        s.waitFor("Odometer")
    }

    /** Taps [button], which opens the camera app, and answers as the camera would: a photo, OK. */
    private fun takePhoto(button: String) {
        // Granting CAMERA lets the app start the camera rather than ask for permission.
        shadowOf(s.app).grantPermissions(Manifest.permission.CAMERA)
        // FileProvider keeps the first test's cache folder in a static map; each test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        s.click(button)
        // Idle first, so the app has created its target file under cache/photos and started the
        // camera activity before the answer is sent.
        compose.waitForIdle()
        // Takes the newest file in that folder as the one the app is waiting on.
        val target = File(s.app.cacheDir, "photos").listFiles()!!.maxBy { it.lastModified() }
        // Writes a small real JPEG into that file, standing where the camera app would have
        // written it.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", target)
        // An empty result intent with RESULT_OK is enough: the photo is already in the app's file.
        s.answerActivity(Intent())
    }

    @Test
    fun addsAVehicleWithTwoRemindersThroughTheWizard() {
        openVehicles()
        s.waitFor("No vehicles yet")
        s.click("➕ Add a vehicle")
        s.type("Name", "Mom's Polo")
        s.click("Next")
        s.waitFor("Step 2 of 5")
        s.click("Next")
        s.waitFor("Enter the odometer reading (km) as it is now.")
        s.type("Odometer now", "85000")
        s.click("Next")
        s.waitFor("Which reminders?")
        s.click("Next")
        s.waitFor("When was each last done?")
        s.click("Next")
        s.waitFor("Ready to save")
        s.click("Save")
        // The wizard's Save leads to a screen offering a photo for the new vehicle, before it is
        // opened.
        takePhoto("📷 Add a photo")
        s.waitFor("Photo saved.")
        s.click("Open Mom's Polo")
        s.waitFor("Licence disc")
        s.waitFor("12 months left")
        val v = s.home.vehicles.single()
        // Passing through the steps with their defaults creates these two reminders, in this
        // order.
        assertEquals(listOf("Service", "Licence disc"), v.items.map { it.name })
        // Both reminders take the odometer typed in step 3 (85000) and today's date as when they
        // were last done.
        assertTrue(v.items.all { it.lastDoneKm == 85000L && it.lastDoneDate == LocalDate.now() })
        assertEquals("petrol95", v.fuelType)
        assertNotNull(v.photoUrl)
    }

    @Test
    fun aReminderIsAddedEditedAndRemoved() {
        val v = polo()
        openPolo()
        s.click("➕ Add a reminder")
        s.type("Name", "Tyres")
        s.type("Every how many km", "40000")
        s.click("Save")
        // No reminder has been done yet, so the first shows the full 40 000 km interval. Editing
        // it to 50000 shows 50 000.
        s.waitFor("40 000 km left")
        s.click("Tyres")
        s.type("Every how many km", "50000")
        s.click("Save")
        s.waitFor("50 000 km left")
        assertEquals(50000L, v.items.single().intervalKm)
        s.click("Tyres")
        s.click("🗑️ Remove this reminder")
        s.click("Remove")
        s.waitFor("No reminders yet", substring = true)
        assertTrue(v.items.isEmpty())
    }

    @Test
    fun anOilChangeIsRecorded() {
        val v = polo()
        openPolo()
        s.click("🛢️ Oil/tyres")
        s.type("Quantity", "4")
        s.type("Cost", "350")
        s.type("Where", "Quick Lube")
        s.click("Save")
        s.waitFor("4 · R 350.00 · Quick Lube")
        // The cost of 350 is stored in cents: 35000.
        assertEquals(35000L, v.events.single().costCents)
    }

    @Test
    fun aSecondFullFillUpGivesKmPerLitreAndAFillWithoutLitresIsRefused() {
        val v = polo()
        // A full fill 7 days ago at 1000 km with 40 L gives the new fill a baseline to measure
        // distance from.
        v.fills += Fill(store.nextId(), LocalDate.now().minusDays(7), 1000, 40.0, 90000)
        openPolo()
        s.click("⛽ Fill-up")
        s.type("Odometer (km)", "1500")
        s.type("Total paid", "900")
        s.click("Save")
        // Without litres the form refuses to save, and nothing is added.
        s.waitFor("Enter the odometer, litres and the total paid.")
        s.type("Litres", "40")
        s.click("Save")
        // From 1000 km to 1500 km is 500 km, and 500 / 40 L = 12.5 km/L.
        s.waitFor("12.5 km/L average")
        // 900 paid / 40 L = 22.50 per litre. The vehicle's odometer also moves to 1500.
        s.waitFor("R 22.50/L")
        s.waitFor("Odometer 1500 km")
        assertEquals(2, v.fills.size)
    }

    @Test
    fun aBusinessTripNeedsAReasonAndShowsInTheLogbook() {
        val v = polo()
        openPolo()
        s.click("🛣️ Trip")
        s.type("End km", "1100")
        // The odometer starts at 1000, so an end of 1100 shows a 100 km trip before saving.
        s.waitFor("Trip 100 km")
        s.click("Save")
        s.waitFor("Add the reason for a business trip (SARS needs it).")
        s.type("Reason", "Client visit")
        s.click("Save")
        // A business trip without a reason is refused. Once it has one, the logbook counts all 100
        // km as business.
        s.waitFor("100 km driven · 100 km business (100%)")
        s.waitFor("Client visit")
        assertEquals(1100L, v.trips.single().odoEnd)
    }

    @Test
    fun aServiceDueShowsOnTheDashboardAndDoneResetsIt() {
        val v = polo()
        // Last done at 0 km, every 15000 km, at 14500 km: 500 km left, and 14500 / 15000 ≈ 96.7%,
        // shown as 97% used.
        v.odometerKm = 14500
        v.items += ServiceItem(store.nextId(), "Service", 0, LocalDate.now()).apply { intervalKm = 15000 }
        s.signedIn()
        s.waitFor("Polo · Service · 500 km left")
        s.click("Polo · Service · 500 km left")
        s.waitFor("97% used")
        s.click("Done")
        // Done sets the last-done reading to the current 14500 km, so 0% is used and the full 15
        // 000 km is left.
        s.waitFor("0% used")
        s.waitFor("15 000 km left")
        assertEquals(14500L, v.items.single().lastDoneKm)
    }

    @Test
    fun editsAddsAPhotoAndDeletesAVehicle() {
        val v = polo()
        openPolo()
        takePhoto("📷 Photo")
        s.waitFor("Photo saved.")
        assertNotNull(v.photoUrl)
        s.click("✏️")
        s.type("Name", "Family Polo")
        s.click("Next")
        s.type("Registration", "ca 123-456")
        s.click("Save")
        s.waitFor("Family Polo saved.")
        // The registration is stored upper-cased: "ca 123-456" becomes "CA 123-456".
        assertEquals("CA 123-456", v.registration)
        s.click("✏️")
        s.click("🗑️ Delete this vehicle")
        // Exact match, so the tap goes to the confirm button and not to "🗑️ Delete this vehicle".
        compose.onNode(hasText("Delete", substring = false)).performClick()
        s.waitFor("No vehicles yet")
        assertTrue(s.home.vehicles.isEmpty())
    }

    @Test
    fun aFillUpWithoutAConnectionIsQueuedShownPendingAndSynced() {
        val v = polo()
        openPolo()
        s.server.reachable = false
        s.click("⛽ Fill-up")
        s.type("Odometer (km)", "1400")
        s.type("Litres", "30")
        s.type("Total paid", "675")
        s.click("Save")
        s.waitFor("No connection")
        s.waitFor("Fill-up 30 L")
        s.waitFor("Waiting to sync")
        assertEquals(v.id.toString(), s.app.offlineQueue.ops.value.single().payload["vehicle_id"])
        s.server.reachable = true
        runBlocking { SyncRunner.run(s.app) }
        assertEquals(1400L, v.fills.single().odometerKm)
        assertTrue(s.app.offlineQueue.ops.value.isEmpty())
    }
}
