/*
 * Exercises MainActivity after the intro: page navigation, the drawer and its items, the drawer
 * header by purchase state, the notification permission request and the purchase restore against a
 * local games host. Before each test, introDone marks the intro as done, so MainActivity opens its
 * own screen instead of forwarding. start then builds the activity and runs the main looper. The
 * last two tests go through withRecordedGamesHost, which points the app at a loopback server and
 * records every request, so the tests can check both requests that were made and requests that
 * were not.
 */
package com.dranorex.gamebooster.shell

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import app.network.GameApiClient
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import com.dranorex.gamebooster.MainActivity
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.idle
import com.dranorex.gamebooster.prefs
import com.dranorex.gamebooster.started
import com.dranorex.gamebooster.texts
import com.dranorex.gamebooster.ui.game_manager.GameManagerActivity
import com.dranorex.gamebooster.ui.login.LoginActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainShellTest {
    @Before
    fun introDone() {
        // commit writes the value at once, so it is in place before MainActivity reads it during
        // setup.
        prefs.edit().putBoolean("app_intro_skip", true).commit()
    }

    /**
     * Builds and sets up MainActivity, then runs the pending main-looper work, so the start-up
     * calls have happened before the test looks.
     */
    private fun start(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    /**
     * Taps the drawer entry with the given identifier; getPosition maps the identifier, such as 3
     * or 4, to its adapter position.
     */
    private fun clickDrawerItem(main: MainActivity, identifier: Long) {
        val list: RecyclerView = main.resultMenu.recyclerView
        // The drawer's list is measured and laid out by hand; without a layout
        // findViewHolderForAdapterPosition gives null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 800, 1920)
        list.findViewHolderForAdapterPosition(main.resultMenu.getPosition(identifier))!!.itemView.performClick()
        idle()
    }

    // The bottom navigation and a swipe switch pages with title and checked item in step; the third item opens
    // LoginActivity and stays unchecked.
    @Test
    fun navigationAndSwipeKeepTitleAndItemInStep() {
        val main = start()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val pager = main.findViewById<ViewPager2>(R.id.pager)
        val title = main.findViewById<TextView>(R.id.textView)
        // Setting selectedItemId runs the same listener that a tap on the item runs.
        nav.selectedItemId = R.id.page_2
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals("Boost Internet", title.text.toString())
        assertTrue(nav.menu.findItem(R.id.page_2).isChecked)

        pager.currentItem = 0 // as a swipe back to the first page ends
        idle()
        assertEquals("Boost Games", title.text.toString())
        assertTrue(nav.menu.findItem(R.id.page_1).isChecked)

        nav.selectedItemId = R.id.page_3
        idle()
        assertEquals(LoginActivity::class.java.name, started(main).single().component!!.className)
        // After the hand-off to LoginActivity the third item stays unchecked, the title is hidden
        // and the pager is still on the first page.
        assertFalse(nav.menu.findItem(R.id.page_3).isChecked)
        assertEquals(View.INVISIBLE, title.visibility)
        assertEquals(0, pager.currentItem)
    }

    // The menu button opens the drawer; share opens a chooser; feedback falls back to the https store page
    // without a store app; the game-manager button opens GameManagerActivity.
    @Test
    fun drawerAndButtonsOpenTheirScreens() {
        val main = start()
        main.findViewById<View>(R.id.btnMenu).performClick()
        repeat(40) { // the frames that run the drawer's slide, which Robolectric does not draw
            // Each pass moves the clock on by one 16 ms frame and lets the drawer compute its
            // scroll; 40 passes cover 640 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); main.resultMenu.drawerLayout.computeScroll()
        }
        assertTrue(main.resultMenu.isDrawerOpen)
        // A header for someone who has not bought shows app_name.
        assertTrue(texts(main.resultMenu.header!!).contains(main.getString(R.string.app_name)))

        // Item 4 is share: the chooser wraps a SEND intent whose text must be share_content.
        clickDrawerItem(main, 4)
        val chooser = started(main).single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(main.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT))

        // With checkActivities on, an intent that no activity handles cannot start. The only
        // registered handler accepts VIEW with https, so that page is what the feedback item ends
        // up opening.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https")
        })
        clickDrawerItem(main, 3)
        assertEquals("https://play.google.com/store/apps/details?id=com.dranorex.gamebooster",
            started(main).single().dataString)

        main.findViewById<View>(R.id.btnGameManager).performClick()
        assertEquals(GameManagerActivity::class.java.name, started(main).single().component!!.className)
    }

    // Drawer header by purchase state: a buyer sees the pro name.
    @Test
    fun buyerHeaderShowsTheProName() {
        // ipa_success marks a buyer, so the header shows menu_game_booster_pro in place of
        // app_name.
        prefs.edit().putBoolean("ipa_success", true).commit()
        val main = start()
        val header = texts(main.resultMenu.header!!)
        assertTrue(header.contains(main.getString(R.string.menu_game_booster_pro)))
        assertFalse(header.contains(main.getString(R.string.app_name)))
    }

    // In MainActivity: on API 33+ the notification permission is asked at once; a due rationale shows the
    // explanation dialog instead.
    @Test
    fun mainAsksForTheNotificationPermission() {
        val main = start()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        // The second start sees the rationale flag, so it shows the dialog and makes no request.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val second = start()
        assertNull(shadowOf(second).lastRequestedPermission)
        assertTrue((ShadowDialog.getLatestDialog() as MaterialDialog).isShowing)
    }

    // The in-app update check finds no update here, so no update flow starts and the main screen stays.
    @Test
    fun updateCheckStartsNoFlow() {
        val main = start()
        // No started activity and no finishing show that no update flow ran.
        assertTrue(started(main).isEmpty())
        assertFalse(main.isFinishing)
    }

    /**
     * Runs [body] with the games host at a local server that answers 404 and records "METHOD path body" per request.
     * Meanwhile the app's io work runs in place (on the thread that starts it), so once a start has let the main
     * looper run, every request it makes has reached the host, and one it does not make is known to be absent.
     */
    private fun withRecordedGamesHost(body: (List<String>) -> Unit) {
        // The list is synchronized because the server's handler threads add to it while the test
        // thread reads it.
        val requests = Collections.synchronizedList(ArrayList<String>())
        // Port 0 lets the system choose a free port, which is read back from server.address below.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            requests.add(ex.requestMethod + " " + ex.requestURI.path + " " + ex.requestBody.reader().readText())
            // A length of -1 sends no body; every path answers 404.
            ex.sendResponseHeaders(404, -1); ex.close()
        }
        server.start()
        // The old value is kept so the finally block can restore it.
        val old = System.getProperty("gamebooster.games.url")
        System.setProperty("gamebooster.games.url", "http://127.0.0.1:${server.address.port}/")
        // Clearing the cached Retrofit instance makes the client build a new one against the local
        // URL; it is cleared again afterwards, so later code does not keep the server's address.
        GameApiClient.INSTANCE.retrofit = null
        // trampoline runs io work on the calling thread, so each request has finished by the time
        // start returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            // The stored user and token give the start an account to check VIP status for and to
            // restore purchases for.
            prefs.edit().putString("user", """{"user_id":1,"username":"player","is_vip":false}""").putString("token", "token-1").commit()
            body(requests)
        } finally {
            // These steps undo every change even when an assertion in body fails.
            RxJavaPlugins.reset()
            System.setProperty("gamebooster.games.url", old)
            GameApiClient.INSTANCE.retrofit = null
            server.stop(0)
        }
    }

    // Billing connects and the purchases are restored for the stored user; unpaid, nothing is pushed (the VIP
    // check of the same start does reach the games host).
    @Test
    fun unpaidRestorePushesNothing() = withRecordedGamesHost { requests ->
        start()
        assertTrue(requests.any { it.startsWith("GET /oauth_api/users/me") })
        assertFalse(requests.any { it.contains("/oauth_api/vip/auth/") })
    }

    // With owned subscriptions (the test's own purchases): only the one tagged with this user is pushed.
    @Test
    fun ownedPurchaseOfThisUserIsPushed() = withRecordedGamesHost { requests ->
        fun purchase(account: String, order: String) = Purchase("""{"orderId":"$order","productId":"gold_mem",
            "purchaseToken":"tok-$order","purchaseState":1,"obfuscatedAccountId":"$account"}""", "sig")
        // Two owned subscriptions are queued with billing; only the second is tagged with
        // "player", the stored username.
        BillingClient.completePurchase(app, BillingClient.SkuType.SUBS, purchase("someone", "GPA.1"))
        BillingClient.completePurchase(app, BillingClient.SkuType.SUBS, purchase("player", "GPA.2"))
        start()
        // There must be exactly one push, and it must carry GPA.2's orderId with type recheck.
        val pushes = requests.filter { it.startsWith("POST /oauth_api/vip/auth/") }
        assertEquals(1, pushes.size)
        assertTrue(pushes[0].contains("\"orderId\":\"GPA.2\"") && pushes[0].contains("\"type\":\"recheck\""))
    }
}
