package za.co.galbetro.pantry

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * What the tests share: the stand-in server, started in-process for each test, and the app as the
 * host starts it (PantryApp, then MainActivity), signed in through its own login screen.
 */
class StandIn(val compose: ComposeTestRule) {
    val server = StubServer().start()
    val app: PantryApp get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null
    /** Thandi's home, Nkosi home, with the seeded stock and lists. */
    val home get() = server.store.home("1")!!

    init {
        // Robolectric makes a new Application for each test, but androidx keeps the first one in
        // a static factory that builds every AndroidViewModel: forget it.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    fun launch(intent: Intent? = null) {
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
    }

    fun stop() {
        scenario?.close()
        server.stop()
    }

    /** Types the stand-in's address and the account into the login screen and signs in. */
    fun signIn(email: String = "thandi@example.com", password: String = "pantry123", code: String? = null) {
        if (scenario == null) launch()
        type("Server", server.url)
        type("Email", email)
        type("Password", password)
        if (code != null) type("Authenticator code", code)
        compose.onNodeWithText("Sign in").performClick()
    }

    /** Signs in as Thandi and waits for her home's dashboard. */
    fun signedIn() {
        signIn()
        waitFor("Nkosi home")
    }

    /** Signs in as Sipho, a member of Nkosi home, and opens it. */
    fun signedInAsMember() {
        signIn(email = "sipho@example.com")
        click("🏠 Nkosi home")
        waitFor("Expired")
    }

    /** Opens [label] from the side menu. */
    fun drawer(label: String) {
        compose.onNodeWithContentDescription("Menu").performClick()
        click(label)
    }

    fun product(name: String) = home.products.single { it.name == name }

    /** The text field labelled [label], once it is on screen. */
    fun field(label: String): SemanticsNodeInteraction {
        val matcher = hasSetTextAction() and hasText(label, substring = true)
        try {
            compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("no field \"$label\"; the screen holds:\n" + screen(), e)
        }
        return compose.onNode(matcher)
    }

    fun type(label: String, text: String) = field(label).performTextReplacement(text)

    fun waitFor(text: String, substring: Boolean = true) {
        try {
            compose.waitUntil(15_000) {
                compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("\"$text\" not shown; the screen holds:\n" + screen(), e)
        }
    }

    /** The texts on screen, for failure messages. */
    fun screen(): String = compose.onAllNodes(isRoot()).fetchSemanticsNodes()
        .flatMap { root -> generateSequence(listOf(root)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten() }
        .mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
        .joinToString(" | ")

    fun waitGone(text: String, substring: Boolean = true) {
        try {
            compose.waitUntil(15_000) {
                compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("\"$text\" still shown; the screen holds:\n" + screen(), e)
        }
    }

    /** Answers the activity the app last started for a result (camera, picker, scanner) with [data]. */
    fun answerActivity(data: Intent) {
        compose.waitForIdle()
        scenario!!.onActivity { a ->
            val shadow = shadowOf(a)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        }
    }

    /** Clicks [text]; through its click action where it has one, so a snackbar lying over it doesn't take the tap. */
    fun click(text: String, substring: Boolean = false) {
        waitFor(text, substring)
        val node = compose.onNode(hasText(text, substring = substring))
        if (SemanticsActions.OnClick in node.fetchSemanticsNode().config) node.performSemanticsAction(SemanticsActions.OnClick)
        else node.performClick()
    }

    /** Waits until [condition] holds, e.g. for the stand-in's state to follow a tap. */
    fun eventually(condition: () -> Boolean) = compose.waitUntil(15_000, condition)
}
