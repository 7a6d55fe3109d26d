/*
 * Drives the VPN page inside MainActivity under Robolectric. Each test chooses a server, through
 * App.serverResponse or a saved server, starts the page, taps its views and answers the VPN
 * permission screen. It then checks the page's texts, the analytics events logged since setUp and
 * the reports the stub server received. The engine status and the analytics event list outlive a
 * test, so setUp resets the first and records the size of the second. tearDown destroys any page
 * still alive and clears App.serverResponse.
 */
package com.dranorex.gamebooster

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ServerPrefs
import app.ui.vpn.VpnFragment
import com.dranorex.gamebooster.data.model.Server
import com.dranorex.gamebooster.data.model.ServerResponse
import com.dranorex.gamebooster.ui.listservers.ServerListActivity
import com.google.firebase.analytics.FirebaseAnalytics
import de.blinkt.openvpn.core.OpenVPNService
import com.google.gson.Gson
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VpnTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var vpn: VpnFragment
    /**
     * JUnit makes a new instance for each test, so this runs every time; TestServer keeps one
     * server and only applies the settings again.
     */
    private val stub = TestServer.start()
    /**
     * The number of events that earlier tests logged; events() drops that many, so each test sees
     * only its own events.
     */
    private var eventsBefore = 0

    private fun server(json: String): Server = Gson().fromJson(json, Server::class.java)

    @Before
    fun setUp() {
        OpenVPNService.setDefaultStatus() // the engine's state outlives a test: start with no VPN up
        prefs.edit().putBoolean("app_intro_skip", true).commit()
        eventsBefore = FirebaseAnalytics.getInstance(app).loggedEvents.size
    }

    @After
    fun tearDown() {
        // Destroying the page unregisters its state receiver from the (process-wide) LocalBroadcastManager.
        if (::controller.isInitialized && !controller.get().isDestroyed) controller.pause().stop().destroy()
        // The first test sets this; clearing it keeps later pages from starting with that server
        // list.
        App.serverResponse = null
    }

    private fun startMain() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // single() fails unless exactly one VpnFragment is attached.
        vpn = controller.get().supportFragmentManager.fragments.filterIsInstance<VpnFragment>().single()
    }

    /** The VPN permission screen the page asked for answers [result]. */
    private fun answerVpnPermission(result: Int) {
        // Taking the intent removes it from the queue, and receiveResult returns it with the
        // request code it was started with, so onActivityResult sees the page's own request.
        val ask = shadowOf(controller.get()).nextStartedActivityForResult.intent
        shadowOf(controller.get()).receiveResult(ask, result, null)
        idle()
    }

    private fun text(id: Int) = vpn.requireView().findViewById<TextView>(id).text.toString()
    /**
     * Each logged event is a pair whose first part is the event name.
     */
    private fun events() = FirebaseAnalytics.getInstance(app).loggedEvents.drop(eventsBefore).map { it.first }

    /** Waits for the report whose text starts with [prefix] to reach the VPN host (it is posted on the io scheduler). */
    private fun awaitReport(prefix: String): String {
        awaitMain("report $prefix") { stub.reports().any { it.startsWith(prefix) } }
        // The stub server keeps reports across tests, so the last match is taken rather than the
        // first.
        return stub.reports().last { it.startsWith(prefix) }
    }

    // The page starts with the first free server; connect runs WAIT/AUTH/CONNECTED, shows the stats, logs
    // the event and reports; a second tap asks before it disconnects.
    @Test
    fun connectFollowsTheEngineAndDisconnectAsksFirst() {
        // The list has a vip server first and a free one second; the assertion below expects the
        // page to pass over the vip entry and show free.local.
        App.serverResponse = Gson().fromJson(
            """{"data":[{"type":"vip","hostName":"vip.local","country":"A","code":"A","config":"c","ovpnUserName":"u","ovpnUserPassword":"p"},
               {"type":"Free","hostName":"free.local","country":"B","code":"B","config":"c","ovpnUserName":"u","ovpnUserPassword":"p"}]}""",
            ServerResponse::class.java)
        startMain()
        assertEquals("free.local", text(R.id.tvConnectedserver))

        vpn.requireView().findViewById<View>(R.id.vpnBtn).performClick()
        // The page already shows Connecting and its spinner before the permission screen answers.
        assertEquals("Connecting", text(R.id.tvStatus))
        assertEquals(View.VISIBLE, vpn.requireView().findViewById<View>(R.id.prgLoading).visibility)
        // Once permission is granted, the engine's states run on the looper; afterwards the status
        // text is hidden and the traffic stats show, all at zero.
        answerVpnPermission(Activity.RESULT_OK)
        assertTrue(vpn.connected)
        assertEquals(View.GONE, vpn.requireView().findViewById<View>(R.id.tvStatus).visibility)
        assertEquals(View.VISIBLE, vpn.requireView().findViewById<View>(R.id.byteInTv).visibility)
        assertEquals("00:00:00", text(R.id.durationTv))
        assertEquals("0 B", text(R.id.byteOutTv))
        assertEquals(listOf("connected"), events())
        // The report is posted off the main thread, so the test waits for it; the connected host
        // is the last part of its text.
        assertTrue(awaitReport("GameBoxVPN").endsWith("free.local"))

        vpn.requireView().findViewById<View>(R.id.vpnBtn).performClick()
        // The second tap only opens a confirm dialog; connected stays true until the positive
        // button is pressed.
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(vpn.connected)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(vpn.connected)
        assertEquals("Disconnected", text(R.id.tvStatus))
        assertEquals(View.GONE, vpn.requireView().findViewById<View>(R.id.prgLoading).visibility)
        assertEquals("", OpenVPNService.getStatus())
    }

    // A server picked in the list is shown and connected, saved when the page stops and restored next start.
    @Test
    fun chosenServerIsConnectedSavedAndRestored() {
        // VpnService.prepare then returns null, which means permission was already given, so no
        // permission screen is started.
        ShadowVpnService.setPrepareResult(null) // permission granted before
        startMain()
        vpn.requireView().findViewById<View>(R.id.connectedserver).performClick()
        val request = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(ServerListActivity::class.java.name, request.component!!.className)
        val picked = server("""{"type":"free","hostName":"picked.local","country":"C","code":"C","config":"c","ovpnUserName":"u","ovpnUserPassword":"p"}""")
        // The picked server comes back in the result's "server" extra.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("server", picked))
        assertEquals("picked.local", text(R.id.tvConnectedserver))
        // Moving the looper's clock one second lets the connect that follows the pick run; the
        // idle below runs what that connect posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idle()
        assertTrue(vpn.connected)

        // Stopping, not destroying, must save the server, so the check comes between stop and
        // destroy.
        controller.pause().stop()
        assertEquals("picked.local", ServerPrefs(app).server.hostName)
        controller.destroy()
        // startMain builds a second MainActivity and controller, so tearDown destroys this new
        // page.
        startMain()
        assertEquals("picked.local", text(R.id.tvConnectedserver))
    }

    private fun reportFromTheSheet() {
        vpn.requireView().findViewById<View>(R.id.btnReport).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // The sheet's view tree is searched for its one button labelled REPORT; single() fails if
        // there is none or more than one.
        val report = views(sheet.window!!.decorView).filterIsInstance<Button>().single { it.text == "REPORT" }
        report.performClick()
        assertEquals("Thanks for report!", ShadowToast.getTextOfLatestToast())
        assertFalse(sheet.isShowing)
    }

    // The report button's bottom sheet sends a user report for the current server to the VPN host; with no server
    // the report goes without a host name. Leaving the app clears the page's view model and its subscriptions.
    @Test
    fun reportSheetSendsAReport() {
        startMain()
        reportFromTheSheet()
        // With no server chosen, the report ends right after the status line, without a host.
        assertEquals("Server Error: \nStatus: UserReport\n", awaitReport("Server Error: \nStatus: UserReport"))
        controller.pause().stop().destroy()
        // The fragment object outlives its activity, so its view model can still be checked after
        // destroy.
        assertTrue(vpn.viewModel.disposables.isDisposed)
        // This saved server has no credentials, and the second report is awaited by a prefix that
        // ends in its host.
        ServerPrefs(app).saveServer(server("""{"type":"free","hostName":"rep.local","country":"R","code":"R","config":"c"}"""))
        startMain()
        reportFromTheSheet()
        awaitReport("Server Error: \nStatus: UserReport\nrep.local")
    }

    // A pager can take the page's view down and make it again while the fragment stays attached; the new view works.
    @Test
    fun pageViewIsMadeAgain() {
        startMain()
        // Detaching removes the fragment's view and attaching builds a new one, so requireView
        // below returns the fresh view and the click tests its listener.
        controller.get().supportFragmentManager.beginTransaction().detach(vpn).commitNow()
        controller.get().supportFragmentManager.beginTransaction().attach(vpn).commitNow()
        vpn.requireView().findViewById<View>(R.id.vpnBtn).performClick()
        assertEquals("Connecting", text(R.id.tvStatus))
    }

    // A refused VPN permission toasts and starts nothing; granting it starts the engine.
    @Test
    fun refusedPermissionStartsNothing() {
        ServerPrefs(app).saveServer(server("""{"type":"free","hostName":"perm.local","country":"P","code":"P","config":"c","ovpnUserName":"u","ovpnUserPassword":"p"}"""))
        startMain()
        vpn.requireView().findViewById<View>(R.id.vpnBtn).performClick()
        answerVpnPermission(Activity.RESULT_CANCELED)
        assertEquals("Permission Deny !! ", ShadowToast.getTextOfLatestToast())
        assertFalse(vpn.connected)
        assertEquals(emptyList<String>(), events())

        // The second tap asks for permission again, because prepare still returns an intent; this
        // time the answer is OK.
        vpn.requireView().findViewById<View>(R.id.vpnBtn).performClick()
        answerVpnPermission(Activity.RESULT_OK)
        assertTrue(vpn.connected)
        assertEquals(listOf("connected"), events())
    }

    // An auth failure retries with the next entries of the auth list in order (entry 0 is the first start).
    @Test
    fun authFailureRetriesWithTheNextCredentialsInOrder() {
        // The events below show two failed attempts, each logging auth_failed and then reconnect,
        // before connected; two retries leave reconnectAttempts at 2, so the third auth entry is
        // the one that connects.
        ServerPrefs(app).saveServer(server("""{"type":"free","hostName":"retry.local","country":"T","code":"T","config":"c",
            "ovpnUserName":"own","ovpnUserPassword":"own",
            "authServers":[{"ovpnUserName":"a","ovpnUserPassword":""},{"ovpnUserName":"","ovpnUserPassword":"b"},{"ovpnUserName":"c","ovpnUserPassword":"ok"}]}"""))
        ShadowVpnService.setPrepareResult(null) // permission granted before
        startMain()
        vpn.requireView().findViewById<View>(R.id.vpnBtn).performClick()
        // Because permission was already given, the click starts the engine at once, and idle runs
        // its whole chain of states and retries.
        idle()
        assertTrue(vpn.connected)
        assertEquals(listOf("auth_failed", "reconnect", "auth_failed", "reconnect", "connected"), events())
        assertEquals(2, vpn.reconnectAttempts)
    }

    // When no credentials are left the page shows the failure and reports it; a null auth list fails at once.
    @Test
    fun authFailureWithNoCredentialsLeftReports() {
        // This server has empty credentials and no auth list.
        ServerPrefs(app).saveServer(server("""{"type":"free","hostName":"none.local","country":"N","code":"N","config":"c",
            "ovpnUserName":"","ovpnUserPassword":""}"""))
        ShadowVpnService.setPrepareResult(null) // permission granted before
        startMain()
        vpn.requireView().findViewById<View>(R.id.vpnBtn).performClick()
        idle()
        assertFalse(vpn.connected)
        // A single failure logs auth_failed and reconnect, but no retry follows: the counter stays
        // at 0 and the page ends Disconnected.
        assertEquals(listOf("auth_failed", "reconnect"), events())
        assertEquals("Disconnected", text(R.id.tvStatus))
        assertEquals(0, vpn.reconnectAttempts)
        assertTrue(awaitReport("Auth FAIL").endsWith("none.local"))
    }
}
