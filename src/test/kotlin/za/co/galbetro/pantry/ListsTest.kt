/*
 * Exercises the shopping list screen against the stub server: adding, ticking, switching lists,
 * deleting with a server refusal, adding products below their minimum, clearing, the done-shopping
 * sheet and offline queuing. Each test signs in, opens the list from the drawer and waits for
 * loading to end, then compares the screen with the Groceries list held in the stub store. Lines
 * are named by their product, or by their note when they have none. One test drives ListsViewModel
 * without the UI, and the offline test runs SyncRunner itself to replay the queue.
 */
package za.co.galbetro.pantry

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ListItem
import za.co.galbetro.pantry.ui.lists.ListsViewModel
import za.co.galbetro.pantry.work.SyncRunner

/** The shopping list: add, tick, switch, delete, below-minimum, clear, done shopping, offline ticks. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)
    /**
     * A getter, so every read sees the store's current list rather than a copy taken at
     * construction; single fails if the name is missing or repeated.
     */
    private val groceries get() = s.home.lists.single { it.name == "Groceries" }

    @After fun tearDown() = s.stop()

    private fun openLists() {
        s.signedIn()
        s.drawer("Shopping list")
        s.waitFor("Dish soap")
        // The catalogue and the shops arrive after the lists.
        s.waitGone("Loading…")
    }

    /**
     * A product line is titled by its product's name; a line whose product is null or unknown
     * falls back to its note.
     */
    private fun title(i: ListItem) = s.home.product(i.productId)?.name ?: i.note
    private fun titles(items: List<ListItem>) = items.map(::title).toSet()
    /**
     * single makes the test fail if two lines share a title.
     */
    private fun line(title: String) = groceries.items.single { title(it) == title }

    /**
     * Matches the ✕ whose parent also holds the title, so only that row's delete is pressed.
     */
    private fun remove(title: String) =
        compose.onNode(hasText("✕") and hasParent(hasText(title))).performClick()

    private fun add(text: String) {
        s.type("Add items", text)
        // Finds the field by the text it now shows and submits through the keyboard action instead
        // of a button.
        compose.onNode(hasSetTextAction() and hasText(text)).performImeAction()
    }

    @Test
    fun addsAProductAndAFreeTextLineInOneGo() {
        openLists()
        // The comma splits the entry: "milk" matches the Milk product and gets no note, while
        // "Firelighters" matches nothing and is kept as free text.
        add("milk, Firelighters")
        s.waitFor("Milk", substring = false)
        s.waitFor("Firelighters", substring = false)
        assertEquals(null, line("Milk").note)
        assertTrue(groceries.items.any { it.productId == null && it.note == "Firelighters" })
    }

    @Test
    fun ticksUnticksAndSwitchesLists() {
        openLists()
        // Tomatoes starts ticked, so the trolley holds one; each tap toggles a line on screen and
        // then in the store.
        s.waitFor("In the trolley (1)")
        s.click("Dish soap")
        s.waitFor("In the trolley (2)")
        // The store is updated after the screen, so the flag is polled until it turns true.
        s.eventually { line("Dish soap").done }
        s.click("Tomatoes")
        s.waitFor("In the trolley (1)")
        s.eventually { !line("Tomatoes").done }
        // Tapping another list's name switches to it; Dish soap belongs only to Groceries, so it
        // disappears.
        s.click("Braai")
        s.waitFor("Charcoal")
        s.waitGone("Dish soap")
    }

    @Test
    fun deletesALineAndPutsBackOneTheServerRefuses() {
        openLists()
        remove("Eggs")
        s.waitGone("Eggs")
        // Only Dish soap and Tomatoes remain once the delete reaches the server.
        s.eventually { titles(groceries.items) == setOf("Dish soap", "Tomatoes") }
        // Someone else removed the soap already: the server refuses, the line comes back.
        groceries.items.removeAll { it.note == "Dish soap" }
        remove("Dish soap")
        s.waitFor("That item is no longer on the list.")
        s.waitFor("Dish soap")
    }

    @Test
    fun belowMinimumAddsTheLowProductsOnce() {
        openLists()
        s.click("Braai")
        s.waitFor("Charcoal")
        s.click("⋮")
        s.click("Add items that are below minimum")
        s.waitFor("Added 1 item(s) that are running low.")
        s.waitFor("1 pack · running low")
        s.click("⋮")
        s.click("Add items that are below minimum")
        // The second run finds the low product already on the list and adds nothing more.
        s.waitFor("Nothing is below its minimum.")
        val braai = s.home.lists.single { it.name == "Braai" }
        assertEquals(setOf("Charcoal", "Eggs"), titles(braai.items))
        // The product line is the one added: it is flagged autoAdded with an amount of one pack,
        // while Charcoal is a note line.
        assertTrue(braai.items.single { it.note == null }.autoAdded)
        assertEquals(1.0, braai.items.single { it.note == null }.amount, 0.0)
    }

    @Test
    fun clearsTickedLinesThenTheWholeList() {
        openLists()
        s.click("Dish soap")
        s.waitFor("In the trolley (2)")
        // The broom clears the ticked lines, Tomatoes and the newly ticked Dish soap, leaving only
        // Eggs.
        s.click("🧹")
        s.waitFor("2 ticked item(s) cleared.")
        assertEquals(setOf("Eggs"), titles(groceries.items))
        s.click("⋮")
        s.click("Clear whole list")
        s.waitFor("Clear the whole list?")
        s.click("Clear")
        s.waitFor("The list is now empty.")
        s.waitFor("Empty — add staples below")
        assertTrue(groceries.items.isEmpty())
    }

    @Test
    fun doneShoppingBuysTheTickedProductsAtTheirPrices() {
        openLists()
        s.click("Eggs")
        s.click("Dish soap")
        // Eggs and Dish soap join the ticked Tomatoes, three in all.
        s.waitFor("In the trolley (3)")
        s.click("✓✓")
        s.waitFor("Done shopping")
        // The free-text line has no price field and goes to no stock.
        s.waitFor("not tracked")
        s.click("FreshMart")
        s.click("Corner Market")
        // Price fields are found by their R prefix; the first belongs to Eggs and the second to
        // Tomatoes.
        val prices = compose.onAllNodes(hasSetTextAction() and hasText("R"))
        // A comma decimal is accepted: 45,99 is stored as 4599 cents, and the second field takes a
        // value that already carries the R.
        prices[0].performTextReplacement("45,99")
        prices[1].performTextReplacement("R40")
        s.click("Save")
        // Only the two product lines are bought; Dish soap is free text and goes to no stock.
        s.waitFor("Added 2 ticked item(s) to your groceries.")
        s.waitGone("In the trolley")

        val shop = s.home.shops.single { it.name == "Corner Market" }
        assertEquals(shop.id, s.home.lastShopId)
        assertTrue(groceries.items.isEmpty())
        val bought = s.home.entries.filter { it.purchasedDate == LocalDate.now() }.associateBy { s.home.product(it.productId)!!.name }
        assertEquals(setOf("Eggs", "Tomatoes"), bought.keys)
        assertEquals(4599L, bought["Eggs"]!!.priceCents)
        // The line's R40 paid for four tomatoes.
        val tomatoes = bought["Tomatoes"]!!
        assertEquals(4.0, tomatoes.amount, 0.0)
        // R40 for four tomatoes is stored per unit: 4000 cents / 4 = 1000 cents each.
        assertEquals(1000L, tomatoes.priceCents)
        assertEquals(shop.id, tomatoes.shopId)
        // The bought tomatoes are expected to get a best-before date seven days out and the Fridge
        // as their location.
        assertEquals(LocalDate.now().plusDays(7), tomatoes.bestBeforeDate)
        assertEquals("Fridge", s.home.location(tomatoes.locationId)!!.name)
        // One purchase is logged for each bought product, both at the chosen shop.
        assertEquals(2, s.home.log.count { it.kind == "purchase" && it.date == LocalDate.now() && it.shopId == shop.id })
    }

    // Under Robolectric a wide text field in a dialog never lets Compose idle, so the new-shop name
    // is typed through the screen's view model.
    @Test
    fun doneShoppingAtANewShopAddsTheShop() {
        s.signedIn()
        // A view model built by hand loads nothing until refresh is called and awaited.
        val vm = ListsViewModel(s.app)
        val refresh = vm.refresh()
        // Idling compose lets pending main-thread work run while the refresh job is polled.
        s.eventually { compose.waitForIdle(); refresh.isCompleted }
        vm.startDone()
        // The name is padded with spaces; the assertions expect it stored trimmed as "Spaza Shop".
        vm.updateDone(vm.state.value.done!!.copy(newShop = true, shopName = " Spaza Shop "))
        vm.doneShopping()
        // The sheet closes and the shops are read again, the new one among them.
        s.eventually { compose.waitForIdle(); vm.state.value.shops.any { it.name == "Spaza Shop" } }
        assertEquals(null, vm.state.value.done)
        val shop = s.home.shops.single { it.name == "Spaza Shop" }
        // A shop created here is marked as a grocery shop and becomes the home's last used shop.
        assertTrue(shop.groceries)
        assertEquals(shop.id, s.home.lastShopId)
        assertEquals(shop.id, s.home.entries.single { it.purchasedDate == LocalDate.now() }.shopId)
    }

    @Test
    fun offlineTickAddAndDeleteAreQueuedThenSynced() {
        openLists()
        // From here on, every change fails to reach the server and is queued on the phone instead.
        s.server.reachable = false
        s.click("Dish soap")
        s.waitFor("No connection - saved on the phone.")
        s.waitFor("In the trolley (2)")
        add("Firelighters")
        s.waitFor("Firelighters", substring = false)
        add("Matches")
        s.waitFor("Matches", substring = false)
        // Removing a line that was only added offline leaves no queued add for it, so Matches does
        // not show in the queue.
        remove("Matches")
        s.waitGone("Matches")
        remove("Eggs")
        s.waitGone("Eggs")
        compose.onNode(hasContentDescription("Menu")).performClick()
        // Three operations wait: the tick, the Firelighters add and the Eggs delete, in the order
        // they were made.
        s.waitFor("Waiting to sync (3)")
        assertEquals(listOf("list.update", "list.add", "list.delete"), s.app.offlineQueue.ops.value.map { it.type })

        s.server.reachable = true
        // SyncRunner is called directly rather than through WorkManager so the test can wait for
        // it to finish.
        runBlocking { SyncRunner.run(s.app) }
        assertTrue(s.app.offlineQueue.ops.value.isEmpty())
        assertTrue(line("Dish soap").done)
        assertEquals(setOf("Dish soap", "Tomatoes", "Firelighters"), titles(groceries.items))
    }
}
