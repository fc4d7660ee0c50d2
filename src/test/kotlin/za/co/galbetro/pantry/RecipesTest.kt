/*
 * Covers recipes, the meal plan and cooking: the paid-plan lock, the recipe wizard, scaling and
 * stock, sharing and copying, online import and a planned week. Most tests set the home to paid
 * before signing in and open a screen from the drawer, then compare what the screen shows with the
 * stub store's recipes, lists and stock. Amounts are compared with a small tolerance because
 * scaled and entered amounts are doubles.
 */
package za.co.galbetro.pantry

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.mondayOf
import stubserver.today

/** Recipes, the meal plan and today: behind the paid plan, then each job with the home set to paid. */
@RunWith(RobolectricTestRunner::class)
class RecipesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)

    @After fun tearDown() = s.stop()

    private fun paidAndOpen(label: String) {
        // Set before sign-in so the first load already sees the paid plan.
        s.home.paid = true
        s.signedIn()
        s.drawer(label)
    }

    private fun stock(name: String) = s.home.stockOf(s.product(name).id)

    @Test
    fun theFreePlanShowsTheLock() {
        s.signedIn()
        s.drawer("Recipes")
        s.waitFor("come with a paid plan")
        s.drawer("Meal plan")
        s.waitFor("come with a paid plan")
    }

    @Test
    fun theWizardCreatesARecipeThatIsListed() {
        paidAndOpen("Recipes")
        s.click("➕ New recipe")
        s.type("Name", "Rice pudding")
        s.click("Next")
        s.waitFor("Pick what kind of dish it is")
        s.click("🍮 Dessert")
        s.click("Next")
        s.click("➕ Add ingredient")
        s.type("Search your items", "ric")
        s.click("Rice (kg)")
        // A comma decimal: 0,25 is shown as typed and stored as 0.25.
        s.type("Amount", "0,25")
        s.click("Save")
        s.waitFor("0,25 kg Rice")
        s.click("Next")
        s.type("Step 1", "Simmer the rice in milk.")
        s.click("Next")
        // The two Next taps pass steps that are left as they are.
        s.click("Next")
        s.click("💾 Save recipe")
        s.waitFor("1. Simmer the rice in milk.")
        val r = s.home.recipes.first { it.name == "Rice pudding" }
        assertEquals("dessert", r.category)
        assertEquals(0.25, r.lines.single().amount, 1e-9)
        compose.onNodeWithContentDescription("Back").performClick()
        s.waitFor("Rice pudding")
    }

    @Test
    fun theDetailScalesThenMissingGoesToTheListAndCookingTakesStock() {
        paidAndOpen("Recipes")
        s.click("Chicken and rice")
        // At 4 servings: 2 tomatoes, none at home; at 2 servings, 1.
        s.waitFor("2 missing")
        s.waitFor("1 pack")
        compose.onNodeWithContentDescription("Less").performClick()
        // Each Less drops one serving: at 3 servings 1.5 tomatoes are missing.
        s.waitFor("1.5 missing")
        compose.onNodeWithContentDescription("Less").performClick()
        s.waitFor("1 missing", substring = false)
        // The pack amount scales with servings too, from 1 at four servings to 0.5 at two.
        s.waitFor("0.5 packs")
        s.click("🛒 Missing to list")
        s.waitFor("Added 1 item(s) to the shopping list.")
        val tomatoes = s.product("Tomatoes").id
        // Only the amount missing at two servings goes to the list, one tomato.
        assertEquals(1.0, s.home.defaultList()!!.items.single { it.productId == tomatoes && !it.done }.amount, 1e-9)
        s.click("🔥 I cooked this")
        s.waitFor("Enjoy! 2 item(s) taken from stock.")
        // Cooking takes the two-serving amounts from stock, leaving these quantities.
        assertEquals(1.5, stock("Chicken pieces"), 1e-9)
        assertEquals(1.75, stock("Rice"), 1e-9)
    }

    @Test
    fun aRecipeIsSharedAndCopied() {
        paidAndOpen("Recipes")
        s.click("Beans on toast")
        s.click("🌍 Share")
        s.waitFor("Share with everyone?")
        s.click("Share")
        // A newly shared recipe has not been saved by any home yet.
        s.waitFor("Shared with everyone · saved by 0 home(s)")
        val beans = s.home.recipes.first { it.name == "Beans on toast" }
        assertTrue(beans.shared)
        assertTrue(s.server.store.community.any { it.recipeId == beans.id })
        // The ⋮ in the top bar comes after the servings' "More".
        compose.onAllNodes(hasContentDescription("More")).onLast().performClick()
        s.click("📄 Make a copy")
        s.waitFor("Edit recipe")
        s.type("Name", "Beans on toast for four")
        // The steps between the name and Save are passed unchanged, so the copy keeps the
        // original's lines.
        repeat(4) { s.click("Next") }
        s.click("💾 Save recipe")
        s.waitFor("Recipe saved.")
        val copy = s.home.recipes.first { it.name == "Beans on toast for four" }
        // The copy records the recipe it was made from.
        assertEquals(beans.id, copy.originalId)
        assertEquals(beans.lines.size, copy.lines.size)
    }

    @Test
    fun aMealIsImportedWithItsMatchedProducts() {
        paidAndOpen("Recipes")
        // Importing is a manager's job: wait until the page knows the role.
        s.waitFor("➕ New recipe")
        s.click("🔍 Find online")
        s.type("Search, e.g. curry", "toast")
        s.click("Search")
        s.click("French toast")
        s.waitFor("🔗 Brown bread")
        // Milk is kept as text instead of its suggested product.
        s.click("🔗 Milk")
        s.click("Keep as text (not tracked)")
        s.click("Import recipe")
        s.waitFor("French toast imported.")
        s.waitFor("Beat the eggs with the milk.", substring = true)
        val r = s.home.recipes.first { it.name == "French toast" }
        val bread = s.product("Brown bread").id
        // Bread and Eggs are linked to products; Milk stays a text line with a null product.
        assertEquals(listOf(bread, s.product("Eggs").id, null), r.lines.map { it.productId })
        assertEquals(4.0, r.lines[0].amount, 1e-9)
        assertEquals("100 ml Milk", r.lines[2].note)
        // The link chosen for the bread is remembered under its lowercased text.
        assertEquals(bread, s.home.ingredientChoices["brown bread"])
    }

    @Test
    fun aMealIsPlannedMovedShoppedForAndCooked() {
        paidAndOpen("Meal plan")
        s.waitFor("Nothing planned")
        s.waitFor("➕ Add")
        // The first Add button belongs to Monday of the current week.
        compose.onAllNodes(hasText("➕ Add"))[0].performClick()
        s.click("Chicken and rice")
        s.click("Save")
        s.waitFor("Chicken and rice planned.")
        val e = s.home.mealPlan.single()
        assertEquals(mondayOf(today()), e.date)
        // Move it to Tuesday.
        s.click("Chicken and rice")
        s.click("✏️ Move or edit")
        compose.onNodeWithContentDescription("Next day").performClick()
        s.click("Save")
        s.waitFor("Moved.")
        // The same entry object in the store now falls one day later.
        assertEquals(mondayOf(today()).plusDays(1), e.date)
        // The week needs 2 tomatoes and the home has none.
        s.click("🛒 Shop for this week")
        s.waitFor("Added 1 item(s) to the shopping list.")
        val tomatoes = s.product("Tomatoes").id
        assertEquals(2.0, s.home.defaultList()!!.items.single { it.productId == tomatoes && !it.done }.amount, 1e-9)
        s.click("Chicken and rice")
        s.click("✅ Cooked")
        // Cooking from the plan marks the entry cooked and takes its ingredients from stock.
        s.waitFor("Cooked - 2 item(s) taken from stock.")
        assertTrue(e.cooked)
        assertEquals(1.0, stock("Chicken pieces"), 1e-9)
    }
}
