package za.co.galbetro.pantry

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.io.File
import java.time.LocalDate
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import za.co.galbetro.pantry.work.SyncRunner

/** Groceries: the list, search and filters, the product page's actions, edit and minimum, offline buying. */
@RunWith(RobolectricTestRunner::class)
class StockTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)
    /**
     * Reads the server's stock for a product found by exact name. It throws unless exactly one
     * product has that name.
     */
    private fun held(name: String) = s.home.stockOf(s.product(name).id)

    @After fun tearDown() = s.stop()

    /**
     * Pass signIn = false when a test has already signed in as another account, as the member test
     * does.
     */
    private fun openGroceries(signIn: Boolean = true) {
        if (signIn) s.signedIn()
        s.drawer("Groceries")
        s.waitFor("Chicken pieces")
    }

    /** The list page's one text field. */
    private fun search() = compose.onNode(hasSetTextAction())

    private fun openProduct(name: String) {
        s.click(name)
        s.waitFor("Bought more")
    }

    @Test
    fun theListSearchesAndFilters() {
        openGroceries()
        s.waitFor("Baked beans")
        assertFalse(s.screen().contains("Tomatoes"))
        // "mil" matches Milk but not Rice, so Rice must leave the list. The empty text below
        // restores the full list.
        search().performTextReplacement("mil")
        s.waitGone("Rice", substring = false)
        s.waitFor("Milk", substring = false)
        search().performTextReplacement("")
        s.click("Expiring")
        s.waitFor("Brown bread")
        s.waitGone("Rice", substring = false)
        s.click("Expired")
        s.waitFor("Plain yoghurt")
        s.waitGone("Brown bread")
        s.click("Below min")
        s.waitFor("Eggs", substring = false)
        s.waitGone("Plain yoghurt")
        s.click("At home")
        s.waitFor("Rice", substring = false)
    }

    @Test
    fun buysAtANewShopThenUndoes() {
        openGroceries()
        openProduct("Milk")
        s.click("Bought more")
        // The price is typed with a currency prefix and is still parsed: "R20" becomes 2000 cents,
        // checked below.
        s.type("Price (R)", "R20")
        s.click("FreshMart")
        s.click("+ New shop")
        s.type("Shop (chain – branch)", "Spar – Durbanville")
        s.click("Add to groceries")
        s.waitFor("Added 1 L Milk.")
        // One 1 L unit on top of the seeded 2 L. The new shop also becomes the home's last-used
        // shop.
        assertEquals(3.0, held("Milk"), 0.0)
        val shop = s.home.shops.single { it.name == "Spar – Durbanville" }
        assertEquals(shop.id, s.home.lastShopId)
        assertEquals(2000L, s.home.entries.last().priceCents)
        s.click("Undo")
        s.waitFor("Undone.")
        assertEquals(2.0, held("Milk"), 0.0)
    }

    @Test
    fun opensUsesAndSpoils() {
        openGroceries()
        openProduct("Baked beans")
        s.click("Open 1")
        s.waitFor("Opened 1 piece Baked beans.")
        // Only the opened entry has an opened date. Once opened, its best-before becomes today
        // plus the opened shelf life, not the original date.
        val opened = s.home.entriesOf(s.product("Baked beans").id).single { it.openedDate != null }
        // Opened, the tin keeps 4 days instead of 200.
        assertEquals(LocalDate.now().plusDays(4), opened.bestBeforeDate)
        s.click("Use 1")
        s.waitFor("Used 1 piece Baked beans.")
        assertEquals(0.0, opened.amount, 0.0)
        s.click("Spoiled 1")
        s.waitFor("1 piece Baked beans marked as spoiled.")
        // From 3 pieces, using one gives 2 and spoiling one gives 1. The spoil also has to appear
        // in the home's log.
        assertEquals(1.0, held("Baked beans"), 0.0)
        assertTrue(s.home.log.any { it.productId == s.product("Baked beans").id && it.kind == "spoil" })
    }

    @Test
    fun aManagerSetsTheMinimumAndEditsAProduct() {
        openGroceries()
        search().performTextReplacement("Rice")
        s.waitGone("Milk", substring = false)
        // "min –" is the list's control for a product with no minimum. Three taps on "+" step it
        // to 3 kg, and Save stores 3.0.
        s.click("min –")
        repeat(3) { s.click("+") }
        s.waitFor("3 kg")
        s.click("Save")
        s.waitFor("Saved Rice.")
        assertEquals(3.0, s.product("Rice").minStockAmount, 0.0)
        search().performTextReplacement("")
        s.click("Below min")
        s.waitFor("Rice", substring = false)
        openProduct("Rice")
        s.click("✏️")
        s.type("Product name", "Basmati rice")
        s.click("Save")
        s.waitFor("Saved Basmati rice.")
        // Renaming through the edit form must keep the product's barcode and the minimum set
        // above.
        assertEquals(listOf("6001234500017"), s.product("Basmati rice").barcodes)
        assertEquals(3.0, s.product("Basmati rice").minStockAmount, 0.0)
    }

    @Test
    fun aMemberIsBlockedFromManagersJobs() {
        s.signedInAsMember()
        openGroceries(signIn = false)
        // Tapped by a member, the minimum control and the edit button show the manager-only
        // message instead of an editor.
        s.click("min 1")
        s.waitFor("Only Thandi Nkosi can set the minimum to keep.")
        s.click("OK")
        openProduct("Milk")
        s.click("✏️")
        s.waitFor("Only Thandi Nkosi can change products.")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedPhotoIsUploaded() {
        openGroceries()
        openProduct("Rice")
        s.click("🖼️")
        val jpeg = File(s.app.cacheDir, "rice.jpg")
        // Writes a 2000×1500 JPEG to hand back as the picked image. NATIVE graphics mode lets
        // Bitmap really encode it.
        jpeg.outputStream().use { Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        s.answerActivity(Intent().setData(Uri.fromFile(jpeg)))
        s.waitFor("Photo saved.")
        // The stored photo is looked up by the id taken from the product's photo URL, which has
        // the form server url + "photos/" + id + ".jpg".
        val id = s.product("Rice").photoUrl!!.removePrefix(s.server.url + "photos/").removeSuffix(".jpg")
        val stored = ImageIO.read(s.server.store.photos[id]!!.inputStream())
        // The upload is scaled so its longer side is 1280: 2000×1500 arrives as 1280×960.
        assertEquals(1280, maxOf(stored.width, stored.height))
    }

    @Test
    fun aPurchaseWithNoConnectionIsQueuedAndSyncsLater() {
        openGroceries()
        openProduct("Eggs")
        s.click("Bought more")
        // Cut the connection after the page is open, so only the purchase itself fails and is
        // queued.
        s.server.reachable = false
        s.click("Add to groceries")
        s.waitFor("No connection - saved on the phone.")
        assertEquals(listOf("stock.purchase"), s.app.offlineQueue.ops.value.map { it.type })
        // The list still shows, from the last load.
        compose.onNode(hasContentDescription("Back")).performClick()
        compose.onNode(hasContentDescription("Refresh")).performClick()
        s.waitFor("Offline - showing the stock list from your last sync.")
        s.waitFor("Chicken pieces")
        s.server.reachable = true
        // Sends the queue directly instead of through WorkManager. The queued purchase adds one
        // egg, giving 2.
        runBlocking { SyncRunner.run(s.app) }
        assertEquals(2.0, held("Eggs"), 0.0)
        assertTrue(s.app.offlineQueue.ops.value.isEmpty())
    }
}
