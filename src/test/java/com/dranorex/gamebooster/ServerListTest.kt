/*
 * Drives ServerListActivity with and without a server list already kept in App.serverResponse,
 * checking the rows, the search filter, the swipe reload and what a tap on a free or VIP server
 * does. App.serverResponse is process-wide state read when the screen opens, so each test sets it
 * as needed and @After clears it. Rows exist only after a measure and layout pass, so both helpers
 * lay the list out before reading children. loads counts the view model's subscriptions to show
 * whether the screen asked the host.
 */
package com.dranorex.gamebooster

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.VipManager
import app.server.viewmodel.ServerViewModel
import com.dranorex.gamebooster.data.model.Server
import com.dranorex.gamebooster.data.model.ServerResponse
import com.dranorex.gamebooster.ui.listservers.ServerListActivity
import com.dranorex.gamebooster.ui.login.LoginActivity
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServerListTest {
    /**
     * Three servers with the VIP one in the middle; the search test relies on "us" matching both
     * the code US and "Australia".
     */
    private val cached = Gson().fromJson(
        """{"data":[{"type":"free","hostName":"fr1.local","country":"France","code":"FR","config":"client"},
           {"type":"vip","hostName":"us1.local","country":"United States","code":"US","config":"client"},
           {"type":"free","hostName":"au1.local","country":"Australia","code":"AU","config":"client"}]}""",
        ServerResponse::class.java
    )

    @After
    fun clearCache() {
        // Clearing it stops a list kept by one test from being shown, without loading, in the
        // next.
        App.serverResponse = null
    }

    private fun open(): Pair<ServerListActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(ServerListActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rcvList)
        // RecyclerView creates row views only during layout; measure(0, 0) uses unspecified specs
        // and layout then gives 1080 by 1920, room for every row here.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return activity to list
    }

    private fun hosts(list: RecyclerView): List<String> {
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Only attached children are read, so every row must fit inside the laid-out height; the
        // three short rows here do.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvIp).text.toString() }
    }

    /** Lets the main looper run until the list loaded on the io scheduler has [rows] rows. */
    private fun awaitRows(list: RecyclerView, rows: Int) = awaitMain("$rows rows") { list.adapter!!.itemCount == rows }

    /** The loads the screen's view model has started (each is one subscription it keeps). */
    private fun loads(activity: ServerListActivity) = ViewModelProvider(activity)[ServerViewModel::class.java].disposables.size()

    // With no kept list the screen loads the servers from the VPN host, shows country, host and the
    // free/VIP icon per row, keeps the list in App.serverResponse; a free server returns to the caller.
    @Test
    fun loadsTheServersAndAFreeServerReturns() {
        // The stub VPN host serves two loopback servers, free first and VIP second, as the icon
        // checks below show.
        TestServer.start()
        val (activity, list) = open()
        awaitRows(list, 2)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar6).visibility)
        assertEquals(listOf("127.0.0.1", "127.0.0.2"), hosts(list))
        val vipRow = list.getChildAt(1)
        assertEquals("Loopback", vipRow.findViewById<TextView>(R.id.countryTv).text.toString())
        // createdFromResId tells which drawable resource the ImageView was given.
        assertEquals(R.drawable.ic_server_vip,
            shadowOf(vipRow.findViewById<ImageView>(R.id.ivTypeServer).drawable).createdFromResId)
        assertEquals(R.drawable.ic_server_free,
            shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.ivTypeServer).drawable).createdFromResId)
        // The loaded response replaces App.serverResponse, with two entries here.
        assertEquals(2, App.serverResponse!!.data.size)

        // The click listener sits on serverItemLayout inside the row.
        list.getChildAt(0).findViewById<View>(R.id.serverItemLayout).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The chosen server comes back whole as a Serializable extra, auth servers included.
        val returned = shadowOf(activity).resultIntent.getSerializableExtra("server") as Server
        assertEquals("127.0.0.1", returned.hostName)
        assertEquals("vpn2", returned.authServers!![0].ovpnUserName)
    }

    // A kept list is shown without loading; a swipe (the layout's refresh listener) loads the host's list.
    @Test
    fun keptListIsShownAndASwipeReloads() {
        TestServer.start()
        App.serverResponse = cached
        val (activity, list) = open()
        // Zero subscriptions shows the kept list was shown without a request.
        assertEquals(0, loads(activity))
        assertEquals(listOf("fr1.local", "us1.local", "au1.local"), hosts(list))

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swRefresh)
        // The swipe must start exactly one load.
        swipeToRefresh(swipe)
        assertEquals(1, loads(activity))
        awaitRows(list, 2)
        assertEquals(listOf("127.0.0.1", "127.0.0.2"), hosts(list))
        // The refresh indicator is off again once the load has finished.
        assertFalse(swipe.isRefreshing)
        // The kept list is replaced by the host's.
        assertEquals("127.0.0.1", App.serverResponse!!.data[0].hostName)
    }

    // The search text filters on country or code, case-insensitive, substring; clearing it restores the list.
    @Test
    fun searchFiltersOnCountryOrCode() {
        App.serverResponse = cached
        val (activity, list) = open()
        val search = activity.findViewById<EditText>(R.id.edtSearch)
        search.setText("fr")
        assertEquals(listOf("fr1.local"), hosts(list))
        search.setText("us")   // code US and country "Australia"
        assertEquals(listOf("us1.local", "au1.local"), hosts(list))
        // Upper-case "STATES" still matches "United States", so matching ignores case.
        search.setText("STATES")
        assertEquals(listOf("us1.local"), hosts(list))
        // An empty query matches every server.
        search.setText("")
        assertEquals(3, hosts(list).size)
    }

    // A VIP server opens the login screen for a user who isn't VIP, and returns for a VIP user; back closes.
    @Test
    fun vipServerNeedsVipElseLogin() {
        App.serverResponse = cached
        val (activity, list) = open()
        // Row 1 is the VIP server us1.local.
        list.getChildAt(1).findViewById<View>(R.id.serverItemLayout).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(!activity.isFinishing)

        // VipManager is a singleton, so the flag is reset in finally to keep other tests from
        // seeing a VIP user.
        VipManager.getInstance().setVip(true)
        try {
            list.getChildAt(1).findViewById<View>(R.id.serverItemLayout).performClick()
            assertTrue(activity.isFinishing)
            val returned = shadowOf(activity).resultIntent.getSerializableExtra("server") as Server
            assertEquals("us1.local", returned.hostName)
        } finally {
            VipManager.getInstance().setVip(false)
        }

        // A fresh screen is opened, since the first has finished.
        val (other, _) = open()
        other.findViewById<ImageView>(R.id.btnBack).performClick()
        assertTrue(other.isFinishing)
    }
}
