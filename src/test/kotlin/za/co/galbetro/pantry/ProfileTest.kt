/*
 * Tests the profile and subscription screen: the plan summary and billing link, sending and
 * cancelling invitations, changing a member's role and removing them, how a demoted admin is
 * refused, and the expiry reminder worker. Roles are changed straight in the stub store to decide
 * who may manage, and results on the server side are checked in that store. The reminder test runs
 * ReminderWorker through the WorkManager test builder and reads the posted notifications through
 * Robolectric's shadow notification manager.
 */
package za.co.galbetro.pantry

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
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
import za.co.galbetro.pantry.work.ReminderWorker

/** Profile & Subscription: plan, members, invitations, roles, reminders. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val s = StandIn(compose)

    @After fun tearDown() = s.stop()

    private fun openProfile() {
        s.drawer("Profile & Subscription")
        s.waitFor("Subscription")
    }

    private fun invite(email: String) {
        s.click("✉️ Invite")
        s.type("Email", email)
        s.click("Send invite")
    }

    /**
     * User id 2 is Sipho in the stub home; first fails once he has been removed.
     */
    private fun sipho() = s.home.members.first { it.userId == 2L }

    @Test
    fun planIsShownAndInvitationsAreSentAndCancelled() {
        s.signedIn()
        openProfile()
        s.waitFor("Free plan")
        s.waitFor("Products: 8 of 100")
        s.click("Open billing on the website")
        // Robolectric records the started activity instead of opening a browser, so the intent can
        // be inspected.
        val view = shadowOf(s.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The billing link is the stub server's address followed by "billing".
        assertEquals("${s.server.url}billing", view.dataString)

        invite("not-an-address")
        s.waitFor("Enter a valid email address.")
        s.click("OK")
        s.type("Email", "Zola@Example.com")
        s.click("Send invite")
        s.waitFor("Invitation sent to zola@example.com.")
        s.waitFor("Waiting to accept")
        // A new invitation gets the member role.
        assertEquals("member", s.server.store.invitations.single { it.email == "zola@example.com" }.role)
        // A member or an address already invited is refused.
        invite("zola@example.com")
        s.waitFor("zola@example.com already has a pending invitation.")
        s.click("OK")
        // OK closes the error and Cancel closes the invite dialog.
        s.click("Cancel")

        compose.onNode(hasContentDescription("Cancel invitation")).performClick()
        s.click("Cancel invitation")
        s.waitFor("Invitation to zola@example.com cancelled.")
        s.waitGone("Waiting to accept")
        // A cancelled invitation stays in the store with the status "cancelled".
        assertEquals("cancelled", s.server.store.invitations.single { it.email == "zola@example.com" }.status)
    }

    @Test
    fun aMembersRoleIsChangedThenTheyAreRemoved() {
        s.signedIn()
        openProfile()
        s.click("Sipho Dlamini")
        s.click("⭐ Admin")
        s.click("Save role")
        s.waitFor("Sipho Dlamini is now an admin of Nkosi home.")
        assertEquals("admin", sipho().role)

        s.click("Sipho Dlamini")
        s.click("🗑️ Remove from this home")
        s.click("Remove")
        s.waitFor("Sipho Dlamini was removed from Nkosi home.")
        s.waitGone("sipho@example.com")
        assertTrue(s.home.members.none { it.userId == 2L })
    }

    @Test
    fun aNonManagerIsOfferedNothingAndRefusedByTheServer() {
        // Made admin before sign-in so the screen loads with the manage options.
        sipho().role = "admin"
        s.signedInAsMember()
        openProfile()
        s.waitFor("Tap a member")
        // The owner demotes Sipho while his screen still offers managing.
        sipho().role = "member"
        invite("zola@example.com")
        s.waitFor("Only the owner or an admin can invite people.")
        assertTrue(s.server.store.invitations.none { it.email == "zola@example.com" })
        s.click("OK")
        s.click("Cancel")
        // After a refresh the screen reads the member role and hides both Invite and the member
        // hint.
        compose.onNode(hasContentDescription("Refresh")).performClick()
        s.waitGone("✉️ Invite")
        s.waitGone("Tap a member")
    }

    @Test
    fun theReminderWorkerNotifiesAboutExpiringStockUnlessRemindersAreOff() = runBlocking {
        s.signedIn()
        val nm = shadowOf(s.app.getSystemService(NotificationManager::class.java))
        // The test builder runs the worker directly, without scheduling it.
        val worker = TestListenableWorkerBuilder<ReminderWorker>(s.app).build()
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // The big text lists expired and expiring stock, here Plain yoghurt as expired and Milk.
        val text = nm.allNotifications.single().extras.getCharSequence("android.bigText").toString()
        assertTrue(text, text.contains("Expired: Plain yoghurt") && text.contains("Milk"))
        assertEquals(
            MainActivity::class.java.name,
            shadowOf(nm.allNotifications.single().contentIntent).savedIntent.component!!.className,
        )

        // Clearing the posted notifications lets the second run be checked against zero.
        s.app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        openProfile()
        // onNode demands exactly one toggleable node; on this screen that is the reminders switch.
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        assertFalse(s.app.session.remindersOn)
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // With reminders off the worker still returns success but posts nothing.
        assertEquals(0, nm.allNotifications.size)
    }
}
