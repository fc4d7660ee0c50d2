package za.co.galbetro.pantry

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.google.zxing.client.android.Intents
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Scan: camera and typed codes, buy and use, new products, linking a code, name search, loose items. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)

    @After fun tearDown() = s.stop()

    /**
     * Must run before any lookUp. It signs in, taps the dashboard entry [button] and blocks until
     * the scanner's heading shows, so the fields that follow exist.
     */
    private fun openScan(button: String = "Scan a purchase") {
        s.signedIn()
        s.click(button)
        s.waitFor("Scan a barcode")
    }

    /**
     * Types into the field labelled "Barcode" and presses the lookup button. It replaces the
     * field's text, so a code left from an earlier lookup is overwritten.
     */
    private fun lookUp(code: String) {
        s.type("Barcode", code)
        // The button, not the mode tab of the same name.
        compose.onNode(hasText("Look up") and !isSelectable()).performClick()
    }

    @Test
    fun aCameraResultAndATypedCodeFindTheProduct() {
        openScan()
        s.click("📷 Scan a barcode")
        // Answers the pending start-for-result that the camera button made, with the scan result
        // extra set, as a barcode scanner app would reply.
        s.answerActivity(Intent().putExtra(Intents.Scan.RESULT, "6001234500017"))
        s.waitFor("2 kg at home")
        s.waitFor("Rice", substring = false)
        s.click("Scan another")
        // The spaces inside and around the code must be stripped by the app: this is the same code
        // as above, so the same "2 kg at home" must show.
        lookUp(" 6001 2345 00017 ")
        s.waitFor("2 kg at home")
    }

    @Test
    fun buysAndUsesAScannedProduct() {
        openScan()
        lookUp("6001234500017")
        s.click("Add to groceries")
        s.waitFor("Added 1 kg Rice.")
        // Buying adds the product's 1 kg unit to the seeded 2 kg, giving 3. Undo must take it back
        // to 2 on the server, not only on screen.
        assertEquals(3.0, s.home.stockOf(s.product("Rice").id), 0.0)
        s.click("Undo")
        s.waitFor("Undone.")
        assertEquals(2.0, s.home.stockOf(s.product("Rice").id), 0.0)
        s.click("Use")
        lookUp("6001234500017")
        s.click("Spoiled (thrown away)")
        s.click("Use 1 kg")
        s.waitFor("1 kg Rice marked as spoiled.")
        assertEquals(1.0, s.home.stockOf(s.product("Rice").id), 0.0)
    }

    @Test
    fun anUnknownCatalogueCodeBecomesAProductWithItsBarcode() {
        openScan()
        lookUp("6009900100036")
        s.waitFor("found in the catalogue: Karoo Kitchen Peanut butter 400 g")
        s.click("Create product")
        s.waitFor("Created Peanut butter 400 g.")
        s.waitFor("Add to groceries")
        val p = s.product("Peanut butter 400 g")
        assertEquals(listOf("6009900100036"), p.barcodes)
        assertEquals("Cupboard", s.home.group(p.groupId)?.name)
        // The group and the 270 best-before days come from the catalogue entry for this code, so
        // the new product is filled without typing.
        assertEquals(270, p.defaultBestBeforeDays)
    }

    @Test
    fun aCodeInNoCatalogueIsLinkedToAPickedProduct() {
        openScan()
        lookUp("1234567890128")
        s.waitFor("Code 1234567890128 is new here.")
        val name = s.field("Product name").fetchSemanticsNode().config[SemanticsProperties.EditableText].text
        // A code found in no catalogue leaves the suggested name empty rather than prefilled.
        assertEquals("", name)
        s.type("pick the product it belongs to", "bake")
        s.click("Baked beans")
        s.waitFor("Barcode linked to Baked beans.")
        // Linking adds the code to the picked product's barcodes, so the second lookup below finds
        // it directly: "3 pieces at home".
        assertTrue("1234567890128" in s.product("Baked beans").barcodes)
        s.click("Scan another")
        lookUp("1234567890128")
        s.waitFor("3 pieces at home")
    }

    @Test
    fun findsByNameStartsOneWithoutABarcodeAndAddsLooseItems() {
        // Opens the scanner in use mode. The product page found by name therefore offers "Use 1
        // pack" rather than a purchase.
        openScan("I used something")
        s.type("find it by name", "chick")
        s.click("Chicken pieces")
        s.waitFor("2 packs at home")
        s.waitFor("Use 1 pack")
        s.click("Scan another")
        s.type("find it by name", "firelighters")
        s.click("＋ New without barcode: firelighters")
        s.click("Create product")
        s.waitFor("Created Firelighters.")
        // A product made from the name search has no barcodes at all, and its name is capitalised
        // from the typed "firelighters".
        assertEquals(emptyList<String>(), s.product("Firelighters").barcodes)
        s.click("Scan another")
        s.click("🍌 Loose items (fruit & veg)")
        s.waitFor("🍅 Tomatoes (already here)")
        s.click("🍌 Bananas")
        s.click("🍎 Apples")
        s.click("Add")
        // Two fruits were picked, so two loose products are created. Tomatoes is listed as already
        // present and is not added again.
        s.waitFor("Added 2 loose items.")
        assertTrue(s.home.products.any { it.name == "Bananas" })
        assertTrue(s.home.products.any { it.name == "Apples" })
    }
}
