/*
 * Starts MainActivity against the stub server and checks three requests made around start and
 * resume. The app config may raise an update dialog, users/me refreshes a signed-in user, and a
 * refused token leads to logout. App.configApp is cleared before each test, so waiting for it to
 * be set shows the config arrived during that test, and the intro flag is set so the activity
 * opens straight on its main page. The stub's config is changed per test and put back to version
 * 32 without a forced update afterwards.
 */
package com.dranorex.gamebooster

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.purchase.PurchaseManager
import cn.pedant.SweetAlert.SweetAlertDialog
import com.dranorex.gamebooster.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What MainActivity asks the back ends when it starts and resumes. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * One stub server per test instance; its config object is changed in place.
     */
    private val server = TestServer.start()

    @Before
    fun setUp() {
        App.configApp = null
        prefs.edit().putBoolean("app_intro_skip", true).commit()
    }

    @After
    fun restoreConfig() {
        // The two writes put back the values that newerVersionShowsTheUpdateDialog changes.
        server.config().addProperty("version_code", 32)
        server.config().addProperty("fore_update", false)
    }

    private fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // The config is kept; above version 32 the update dialog opens (no cancel button when forced), confirm opens the store page.
    @Test
    fun newerVersionShowsTheUpdateDialog() {
        // 33 is above 32, so the dialog opens; fore_update true hides its cancel button.
        server.config().addProperty("version_code", 33)
        server.config().addProperty("fore_update", true)
        startMain()
        awaitMain("config") { App.configApp != null }
        assertEquals("Coins buy licences", App.configApp!!.tooltipBcoin)
        // The latest dialog is the update dialog; it is cast so its views can be found by the
        // library's ids.
        val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("New version", dialog.findViewById<TextView>(cn.pedant.SweetAlert.R.id.title_text).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.cancel_button).visibility)
        dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
        idle()
        // Empties the queue of started activities and keeps their data URIs, so the store page can
        // be found among any other starts.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.dataString }.toList()
        // The list is the failure message, so a miss shows what was started.
        assertTrue(started.toString(), "market://details?id=${app.packageName}" in started)
    }

    // With a token, users/me clears the purchase flag and copies the server's fields into the stored user; no update dialog at 32.
    @Test
    fun resumeRefreshesTheStoredUser() {
        signIn("player", "secret1")
        // bcoin set to 0 lets the refresh be seen once the server's 5 is written back.
        prefs.edit().putString("user", prefs.getString("user", "")!!.replace("\"bcoin\":5", "\"bcoin\":0")).commit()
        // Sets the flag that the refresh must clear.
        PurchaseManager.instance.setIpaSuccess(app, true)
        startMain()
        awaitMain("stored user refreshed") { prefs.getString("user", "")!!.contains("\"bcoin\":5") }
        assertFalse(PurchaseManager.instance.isIpaSuccess(app))
        awaitMain("config") { App.configApp != null }
        // At version 32 no SweetAlert dialog may be showing.
        assertFalse(ShadowDialog.getShownDialogs().any { it is SweetAlertDialog && it.isShowing })
    }

    // Error path: a rejected token (403) opens LoginActivity in logout mode and toasts the error.
    @Test
    fun rejectedTokenOpensLoginInLogoutMode() {
        // The stub server refuses this token with 403.
        prefs.edit().putString("token", "stale").commit()
        startMain()
        // Starts are gathered across polls into one list, because each pass empties Robolectric's
        // queue and would lose the starts an earlier poll had read.
        val started = ArrayList<Intent>()
        awaitMain("login in logout mode") {
            generateSequence { shadowOf(app).nextStartedActivity }.toCollection(started)
            started.any { it.component?.className == LoginActivity::class.java.name && it.getBooleanExtra("logout", false) }
        }
        awaitMain("error toast") { ShadowToast.showedToast(app.getString(R.string.has_error_contact_admin)) }
    }
}
