/*
 * Robolectric tests that drive LoginActivity's upgrade and login fragments against TestServer.
 * Helpers open the activity and wait until a fragment is added with its view, fill and submit the
 * login form, fill the register form through DatePickerDialog, and build any activity the app
 * started. Assertions check the stored user, token and wait flags, toasts, shown dialogs and the
 * FCM token the server holds for a user. System properties point the ping host and the games URL
 * elsewhere for the failure cases and are set back afterwards.
 */
package com.dranorex.gamebooster

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.network.GameApiClient
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dranorex.gamebooster.ui.login.LoginActivity
import com.google.firebase.messaging.FirebaseMessaging
import datepicker.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** LoginActivity's screens, login, register and logout against the stub server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit creates the class once per test method, so this start runs before every test.
     */
    private val server = TestServer.start()

    @Before
    fun grantStorage() {
        // Granted before each test so that code gated on WRITE_EXTERNAL_STORAGE runs without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun open(intent: Intent = Intent(app, LoginActivity::class.java)): LoginActivity {
        // setup() takes the activity through create, start, resume and visible. The wait then
        // accepts either first screen, because which one appears depends on the stored session.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        awaitMain("a screen") { fragment(activity, "UpgradeFragment") != null || fragment(activity, "LoginFragment") != null }
        return activity
    }

    private fun fragment(activity: LoginActivity, tag: String): Fragment? =
        activity.supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isAdded && it.view != null }

    private fun loginScreen(activity: LoginActivity): View {
        // The login form is opened from the upgrade screen's login button, so UpgradeFragment must
        // be showing first.
        fragment(activity, "UpgradeFragment")!!.requireView().findViewById<View>(R.id.btnLogin).performClick()
        awaitMain("login screen") { fragment(activity, "LoginFragment") != null }
        return fragment(activity, "LoginFragment")!!.requireView()
    }

    private fun submit(view: View, username: String, password: String) {
        view.findViewById<EditText>(R.id.edtUsername).setText(username)
        view.findViewById<EditText>(R.id.edtPassword).setText(password)
        view.findViewById<View>(R.id.btnLogin).performClick()
    }

    /** Dexter's permission screen is started by the app; the host runs it. */
    private fun runPermissionScreen() {
        // Robolectric only records started activities, so the recorded intent is built here into a
        // real activity. When nothing was started, there is nothing to run.
        val started = shadowOf(app).nextStartedActivity ?: return
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup()
    }

    // The reachability check passes, login stores user and token, sends the FCM token, non-VIP gets the upgrade screen.
    @Test
    fun loginFromTheUpgradeScreenStoresTheSessionAndOpensTheUpgradeScreen() {
        val activity = open()
        // No connection error dialog shows on open, which shows the reachability check passed.
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains("An Error Occurred!") })
        submit(loginScreen(activity), "player", "secret1")
        // A non-empty token shows that the login answer was handled.
        awaitMain("login answer") { prefs.getString("token", "")!!.isNotEmpty() }
        runPermissionScreen()
        awaitMain("upgrade screen") { fragment(activity, "UpgradeFragment")?.requireView()?.findViewById<View>(R.id.btnLogout)?.visibility == View.VISIBLE }
        assertEquals("Your Account: player", fragment(activity, "UpgradeFragment")!!.requireView().findViewById<TextView>(R.id.tvUsername).text.toString())
        assertTrue(prefs.getString("user", "")!!.contains("\"username\":\"player\""))
        // The token the server stored for the player must equal the one FirebaseMessaging gives
        // out.
        awaitMain("FCM token sent") { server.fcmToken("player") == FirebaseMessaging.getInstance().token.result }
    }

    // Error paths: a host that does not answer the ping shows the connection error; empty fields are refused
    // locally; a wrong password toasts the server's message.
    @Test
    fun loginRefusals() {
        // A host under .invalid never resolves, so the reachability check fails. The finally block
        // restores the loopback host so later steps can reach the stub.
        System.setProperty("gamebooster.ping.host", "nohost.invalid")
        try {
            open()
            awaitMain("connection error") { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains("An Error Occurred!") } }
        } finally {
            System.setProperty("gamebooster.ping.host", "127.0.0.1")
        }
        // A new activity is opened after the property is reset, so this one passes the check.
        val view = loginScreen(open())
        submit(view, "player", "")
        assertEquals("Please fill to form", ShadowToast.getTextOfLatestToast())
        submit(view, "player", "wrong-password")
        awaitMain("refusal") { ShadowToast.getTextOfLatestToast() == "Wrong user name or password" }
        // A refused login stores no token.
        assertNull(prefs.getString("token", null))
    }

    private fun registerForm(view: View, email: String, year: Int) {
        view.findViewById<View>(R.id.btnRegister).performClick()
        view.findViewById<EditText>(R.id.edtEmail).setText(email)
        view.findViewById<View>(R.id.tvBirdth).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // updateDate takes a 0-based month, so 4 with day 20 is May 20.
        picker.datePicker.updateDate(year, 4, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    // Register with the date picker; success returns to login mode with the fields kept, and the account logs in.
    @Test
    fun registerWithTheDatePickerThenLogIn() {
        val activity = open()
        val view = loginScreen(activity)
        registerForm(view, "newbie@example.com", 1995)
        // The chosen date appears as month name, day and year.
        assertEquals("May 20 1995", view.findViewById<TextView>(R.id.tvBirdth).text.toString())
        submit(view, "newbie", "secret3")
        awaitMain("registered") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.register_success) }
        // After success the form is back in login mode: the email field is hidden and the username
        // is kept, so the next click logs in.
        assertEquals(View.GONE, view.findViewById<View>(R.id.edtEmail).visibility)
        assertEquals("newbie", view.findViewById<EditText>(R.id.edtUsername).text.toString())
        view.findViewById<View>(R.id.btnLogin).performClick()
        awaitMain("login of the new account") { prefs.getString("user", "")!!.contains("\"username\":\"newbie\"") }
    }

    // Error paths: each refused field is toasted; a request that fails (no server) is toasted as a failed login.
    @Test
    fun registerErrorsAreEachToasted() {
        val view = loginScreen(open())
        // A 2017 birth year, a three-character password, an invalid email and a taken name each
        // fail one check, giving four toasts.
        registerForm(view, "not-an-email", 2017)
        submit(view, "player", "abc")
        awaitMain("four refusals") { ShadowToast.shownToastCount() >= 4 }
        for (refusal in listOf("You must be at least 13 years old", "The password needs at least 6 characters",
                "Please enter a valid e-mail address", "User name player is taken")) assertTrue(refusal, ShadowToast.showedToast(refusal))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.edtEmail).visibility)
        // The games URL now points at port 9 on the loopback host, where no stub listens, so the
        // register request fails.
        System.setProperty("gamebooster.games.url", "http://127.0.0.1:9/")
        GameApiClient.INSTANCE.retrofit = null
        try {
            submit(view, "player", "abc")
            awaitMain("failure") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.has_error_contact_admin) }
        } finally {
            TestServer.start()
        }
    }

    // Logout from the upgrade screen's dialog sends the token "logout", clears the session, shows the login screen.
    @Test
    fun logoutFromTheDialog() {
        signIn("player", "secret1")
        // The wait flags are written first, so the check below shows that logout removes them
        // rather than finding them already absent.
        prefs.edit().putBoolean("wait_active", false).putString("wait_content", "").commit()
        val activity = open()
        fragment(activity, "UpgradeFragment")!!.requireView().findViewById<View>(R.id.btnLogout).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        awaitMain("login screen") { fragment(activity, "LoginFragment") != null }
        assertEquals("logout", server.fcmToken("player"))
        assertFalse(prefs.contains("user") || prefs.contains("token") || prefs.contains("wait_active") || prefs.contains("wait_content"))
    }

    // The `logout` extra (a rejected session) ends the session even when the server call fails; a login after it
    // keeps its session.
    @Test
    fun logoutExtraClearsTheSessionEvenWhenTheServerRejectsIt() {
        // A stored user with a stale token stands for an old session that the logout extra must
        // clear.
        prefs.edit().putString("user", "{\"user_id\":1,\"username\":\"player\"}").putString("token", "stale").commit()
        val activity = open(Intent(app, LoginActivity::class.java).putExtra("logout", true))
        awaitMain("login screen") { fragment(activity, "LoginFragment") != null }
        assertTrue(ShadowToast.showedToast("Session login end. Please login again."))
        assertFalse(prefs.contains("user") || prefs.contains("token"))
        // Logging in again on the same activity must keep the new session, so the token must still
        // be there once the upgrade screen appears.
        submit(fragment(activity, "LoginFragment")!!.requireView(), "player", "secret1")
        awaitMain("login answer") { prefs.contains("token") }
        runPermissionScreen()
        awaitMain("upgrade screen") { fragment(activity, "UpgradeFragment")?.requireView()?.findViewById<View>(R.id.btnLogout)?.visibility == View.VISIBLE }
        assertTrue(prefs.contains("token"))
    }
}
