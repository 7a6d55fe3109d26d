/*
 * Drives the history and licence screens against the in-process stub server. Each test first signs
 * in a known user, so requests carry that user's session. Results arrive after setup returns, so
 * every expectation is polled with awaitMain while the main looper runs. The stored preferences
 * are the levers: removing the token forces a refusal, and lowering bcoin in the stored user JSON
 * lets a later copy from the server be detected.
 */
package com.dranorex.gamebooster

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.gamebooster.ui.history.ListHistoryActivity
import com.dranorex.gamebooster.ui.license.LicenseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The history and licence screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class HistoryLicenceTest {
    @Before
    fun setUp() {
        // Runs before every test so the screens have a host to talk to.
        TestServer.start()
    }

    // The user's history is listed.
    @Test
    fun historyListsTheUsersEntries() {
        // On the stub server "player" has two history entries, which the count below requires.
        signIn("player", "secret1")
        val activity = Robolectric.buildActivity(ListHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcvHistory)
        // The adapter is read inside the wait, since it reaches two items only after the response
        // is handled.
        awaitMain("history") { list.adapter!!.itemCount == 2 }
        // The view that the empty case waits for below stays GONE when entries exist.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.textView20).visibility)
    }

    // No history shows the empty label; a refused request (no session: 403) toasts and closes.
    @Test
    fun emptyHistoryAndRefusal() {
        // "rookie" is the signed-in user with no history.
        signIn("rookie", "secret2")
        val empty = Robolectric.buildActivity(ListHistoryActivity::class.java).setup().get()
        awaitMain("empty label") { empty.findViewById<View>(R.id.textView20).visibility == View.VISIBLE }

        // Only the token is dropped and the stored user stays, so the refusal comes from the
        // missing session alone.
        prefs.edit().remove("token").commit()
        val refused = Robolectric.buildActivity(ListHistoryActivity::class.java).setup().get()
        // The toast is read only after the screen has finished, so it is the latest one shown.
        awaitMain("closed") { refused.isFinishing }
        assertEquals("Get List History Error.Please contact us. Thanks", ShadowToast.getTextOfLatestToast())
    }

    // The licence host holds no licence: without wait text the screen toasts and closes.
    @Test
    fun noLicenceToastsAndCloses() {
        signIn("player", "secret1")
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        awaitMain("closed") { activity.isFinishing }
        assertEquals("Not Found Your License.Please try again or contact us. Thanks", ShadowToast.getTextOfLatestToast())
    }

    // With wait text the wait screen shows and polls the order; the answer (not VIP) is copied into the stored user.
    @Test
    fun waitTextShowsTheWaitScreenAndPollsTheOrder() {
        signIn("player", "secret1")
        // bcoin goes from 5 to 0 so that the poll's copy of the server's user (bcoin 5) is visible
        // as a change. The replace matches only the exact text "bcoin":5 with no space.
        prefs.edit().putString("user", prefs.getString("user", "")!!.replace("\"bcoin\":5", "\"bcoin\":0"))
            .putString("wait_content", "Your order is being checked").putString("1_order_id", "GPA.1").commit()
        val activity = Robolectric.buildActivity(LicenseActivity::class.java).setup().get()
        awaitMain("wait screen") { activity.findViewById<View>(R.id.llScreenWait).visibility == View.VISIBLE }
        assertEquals("Your order is being checked", activity.findViewById<TextView>(R.id.tvWaitVip).text.toString())
        // Waits on the stored user, not on the screen, because the poll writes its answer there.
        awaitMain("order polled") { prefs.getString("user", "")!!.contains("\"bcoin\":5") }
        // As the answer is not VIP, the screen stays open and the order id is still stored.
        assertTrue(!activity.isFinishing && prefs.getString("1_order_id", "") == "GPA.1")
    }
}
