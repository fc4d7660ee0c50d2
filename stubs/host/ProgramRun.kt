// Stand-in for the Android host (a phone): starts the program under Robolectric — PantryApp and
// MainActivity as the host creates them — against the stand-in server, saves a picture of the first
// screen under target/screens/ and prints its texts; then signs in as the seeded account and does
// the same for the dashboard. Run with: mvn test -Dtest=ProgramRun
package host

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import za.co.galbetro.pantry.MainActivity

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramRun {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val server = StubServer().start()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        show(scenario, "1-first-screen")

        val user = server.store.users.first()
        compose.onNode(hasSetTextAction() and hasText("Server")).performTextReplacement(server.url)
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextReplacement(user.email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(user.password)
        compose.onNode(hasText("Sign in")).performClick()
        // The products line shows 0 until the dashboard has loaded; wait for the home's count.
        val home = server.store.homesOf(user).first()
        val inStock = home.products.count { home.stockOf(it.id) > 0 }
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("💰 $inStock products at home", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        show(scenario, "2-signed-in")
        scenario.close()
        server.stop()
    }

    private fun show(scenario: ActivityScenario<MainActivity>, name: String) {
        compose.waitForIdle()
        // Redraw and settle once more, so the picture shows the same frame as the texts.
        scenario.onActivity { it.window.decorView.invalidate() }
        compose.waitForIdle()
        val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes()
            .flatMap { root -> generateSequence(listOf(root)) { l -> l.flatMap { it.children }.ifEmpty { null } }.flatten() }
            .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") }
        val out = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== $name: ${out.path}")
        texts.forEach { println("   $it") }
    }
}
