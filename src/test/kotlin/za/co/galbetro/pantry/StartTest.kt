package za.co.galbetro.pantry

import android.app.NotificationManager
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.Invitation
import za.co.galbetro.pantry.work.UpdateChecker
import za.co.galbetro.pantry.work.UpdateWorker

/** The start: sign-in, homes, invitations, sign-out and the update prompt. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)

    @After fun tearDown() = s.stop()

    @Test
    fun signInReachesTheDashboardWithItsCounts() {
        s.signedIn()
        s.waitFor("Expired")
        s.waitFor("Running low")
        s.waitFor("products at home")
        assertEquals(s.server.url, s.app.session.serverUrl)
        assertTrue(s.app.session.isSignedIn)
    }

    @Test
    fun signInErrorsAreShown() {
        // An empty password is refused before any request, with the app's own message. A wrong
        // password shows the server's message.
        s.signIn(password = "")
        s.waitFor("Enter your email and password.")
        s.signIn(password = "wrong")
        s.waitFor("These credentials do not match our records.")
        // An account with an authenticator asks for the code, refuses a wrong one, takes the right one.
        s.signIn(email = "lindi@example.com")
        s.waitFor("Enter the code from your authenticator app.")
        s.signIn(email = "lindi@example.com", code = "111111")
        s.waitFor("That authenticator code is not valid.")
        s.signIn(email = "lindi@example.com", code = "246810")
        s.waitFor("Mokoena", substring = true)
    }

    @Test
    fun anAccountWithTwoHomesPicksOneFromTheList() {
        s.signIn(email = "sipho@example.com")
        s.waitFor("Your homes")
        s.click("🏠 Holiday flat")
        s.waitFor("Expired")
        assertEquals("2", s.app.session.currentHomeId)
    }

    @Test
    fun aSavedSessionIsRestoredAndTheNewBuildIsOfferedOnce() {
        s.signedIn()
        // Closing and relaunching the activity keeps the same Application and stored session, so
        // no login screen should appear.
        s.scenario!!.close()
        s.launch()
        // The session goes straight to the home; the stand-in publishes a newer build.
        s.waitFor("Update available")
        s.waitFor("Nkosi home")
        s.click("Later")
        s.waitGone("Update available")
        // Tapping "Later" must snooze the prompt for 14 days. The relaunch below then must not
        // show it again.
        assertTrue(UpdateChecker.isSnoozed(s.app, 14))
        s.scenario!!.close()
        s.launch()
        s.waitFor("Nkosi home")
        // waitFor only waits for text to appear. Idling first lets any prompt render before its
        // absence is checked.
        compose.waitForIdle()
        assertFalse(s.screen().contains("Update available"))
    }

    @Test
    fun invitationsAreAcceptedOrDeclined() {
        // Sipho invites Thandi to a second home through the stand-in; she already has one waiting.
        s.server.store.invitations.add(
            Invitation(s.server.store.nextId(), "2", "thandi@example.com", "admin", 2L, LocalDate.now().plusDays(7)),
        )
        s.signedIn()
        s.waitFor("Invitations for you")
        // Two invitations are listed. This declines the first, and the single "Accept" left is
        // pressed next.
        compose.onAllNodes(hasText("Decline"))[0].performClick()
        s.waitFor("Invitation to Holiday flat declined.")
        s.click("Accept")
        s.waitFor("🏠 Holiday flat")
        // Accepting switches the session to the new home, id "2".
        assertEquals("2", s.app.session.currentHomeId)
    }

    @Test
    fun signOutReturnsToLogin() {
        s.signedIn()
        s.app.offlineQueue.add("1", "stock.consume", mapOf("product_id" to "1", "amount" to 1.0), "Use 1 Milk")
        s.drawer("Log out")
        s.waitFor("1 offline change(s) have not synced yet and will be lost.")
        // The drawer item and the warning's confirm button both read "Log out". This picks the
        // second match rather than the menu entry.
        compose.onAllNodes(hasText("Log out"))[1].performClick()
        s.waitFor("Forgot your password?")
        assertFalse(s.app.session.isSignedIn)
        // Confirming logs out and also empties the offline queue that the warning counted, as it
        // said would happen.
        assertTrue(s.app.offlineQueue.ops.value.isEmpty())
    }

    @Test
    fun theUpdateWorkerNotifiesForANewerBuild() = runBlocking {
        s.signedIn()
        val worker = TestListenableWorkerBuilder<UpdateWorker>(s.app).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        val nm = shadowOf(s.app.getSystemService(NotificationManager::class.java))
        assertEquals(1, nm.allNotifications.size)
        UpdateChecker.snooze(s.app, 14)
        // After snoozing for 14 days and clearing the shade, a second run must post nothing, so
        // the notification count stays 0.
        s.app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        worker.doWork()
        assertEquals(0, nm.allNotifications.size)
    }
}
