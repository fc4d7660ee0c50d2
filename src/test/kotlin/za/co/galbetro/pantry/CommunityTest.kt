/*
 * Drives the community recipes screen end to end under Robolectric, through StandIn, which signs
 * in, opens drawer items and exposes the stub server's store. Each test sets the home's plan
 * before signing in, acts on the UI, and then checks both the screen and what the server stored.
 * The shared helper finds a community entry through the name of the recipe it points to in its
 * owner's home.
 */
package za.co.galbetro.pantry

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.Recipe

/** Community recipes: behind the paid plan, then each job with the home set to paid. */
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    /**
     * An empty compose rule launches no activity of its own; the screens come from what StandIn
     * starts, and tearDown stops it after each test.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)

    @After fun tearDown() = s.stop()

    /**
     * The plan is set on the server before sign-in so the app's first load already sees it.
     */
    private fun openCommunity(paid: Boolean = true) {
        s.home.paid = paid
        s.signedIn()
        s.drawer("Community recipes")
    }

    /**
     * first throws when no community entry points at a recipe with this name; the !! assumes each
     * entry's home is in the store.
     */
    private fun shared(name: String) = s.server.store.community.first { c ->
        s.server.store.home(c.homeId)!!.recipes.any { it.id == c.recipeId && it.name == name }
    }

    @Test
    fun theFreePlanShowsTheLock() {
        openCommunity(paid = false)
        s.waitFor("come with a paid plan")
    }

    @Test
    fun recipesAreBrowsedPagedSortedAndSearched() {
        openCommunity()
        // Most saved first, five to a page.
        s.waitFor("Bunny chow")
        // Vetkoek lies past the first page of five, so it only appears once Show more loads the
        // next page.
        assertFalse(s.screen().contains("Vetkoek"))
        s.click("Show more")
        s.waitFor("Vetkoek")
        // Newest first leaves the second oldest, Bobotie, for the second page.
        s.click("🆕 Newest")
        s.waitGone("Bobotie")
        s.waitFor("Rooibos iced tea")
        s.type("Search, e.g. bobotie", "pudding")
        s.field("Search, e.g. bobotie").performImeAction()
        s.waitGone("Chakalaka")
        s.waitFor("Malva pudding")
    }

    @Test
    fun aRecipeIsSavedWithAMatchedProductAndTheCopyOpens() {
        openCommunity()
        s.click("Bobotie")
        s.click("⬇️ Save to my recipes")
        s.waitFor("🧺 Rice (kg)")
        s.waitFor("suggested - check")
        s.click("Save")
        s.waitFor("From the community · by Holiday flat")
        s.waitFor("Minced beef")
        val copy = s.home.recipes.single { it.name == "Bobotie" }
        val rice = s.product("Rice").id
        // The first line stays unmatched (null) and the second links to the home's Rice, the
        // suggestion confirmed in the save sheet.
        assertEquals(listOf(null, rice), copy.lines.take(2).map { it.productId })
        assertEquals(shared("Bobotie").id, copy.communityId)
        // Saving raises the shared recipe's save count, here to 13.
        assertEquals(13, shared("Bobotie").saveCount)
        // The confirmed match is remembered under the ingredient text "rice" for later saves and
        // imports.
        assertEquals(rice, s.home.ingredientChoices["rice"])
    }

    @Test
    fun aSavedRecipeIsRatedAndReported() {
        val bobotie = shared("Bobotie")
        // Putting a copy in the home first makes the detail offer rating and Open my copy instead
        // of Save.
        s.home.recipes += Recipe(s.server.store.nextId(), "Bobotie").apply { communityId = bobotie.id }
        openCommunity()
        s.click("Bobotie")
        s.waitFor("How did it turn out?")
        s.waitFor("📖 Open my copy")
        compose.onNodeWithContentDescription("4 stars").performClick()
        s.waitFor("Thanks for rating!")
        // 5, 4 and 5 from others, and this home's 4.
        s.waitFor("4.5 (4)")
        // Ratings are keyed by home id as a string; this home's rating sits under "1".
        assertEquals(4, bobotie.ratings["1"])
        s.click("🚩 Report this recipe")
        s.click("Unsafe food advice")
        s.type("Notes (optional)", "Raw egg on top")
        s.click("Submit")
        s.waitFor("Thanks - we'll take a look.")
        // A report is stored as the reason code, a colon and the notes.
        assertEquals(listOf("unsafe: Raw egg on top"), bobotie.reports)
    }
}
