/*
 * Checks the games page of MainActivity: its device panel (RAM arc, storage, battery temperature,
 * network ping), the game list with its cache and add tile, the dialog for each game, the
 * notification switch and the ad views. Device readings are fed through Robolectric shadows before
 * the page starts, or, while it runs, through RamBooster's process listener and the connectivity
 * callbacks. Apps come from install(), and games and configs can be put into GameListCache and
 * ListConfigCache beforehand. The VIP state outlives a test, so it is reset after each one.
 */
package com.dranorex.gamebooster.games

import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.VipManager
import app.purchase.PurchaseManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.dranorex.gamebooster.NotificationService
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.awaitMain
import com.dranorex.gamebooster.data.Game
import com.dranorex.gamebooster.data.GameListCache
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.model.GameConfig
import com.dranorex.gamebooster.idle
import com.dranorex.gamebooster.prefs
import com.dranorex.gamebooster.swipeToRefresh
import com.dranorex.gamebooster.ui.boost.BoostActivity
import com.dranorex.gamebooster.ui.config.ConfigActivity
import com.github.lzyzsd.circleprogress.ArcProgress
import lib.ramboost.core.booster.RamBooster
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GamesPageTest {
    /**
     * One GiB in bytes, 2 to the 30th.
     */
    private val gb = 1L shl 30
    private fun color(id: Int) = ContextCompat.getColor(app, id)
    // IntegrationPrefs keeps its first instance across tests, so the VIP flag set by a purchase event is cleared after each.
    @After
    fun notVip() = VipManager.getInstance().setVip(false)

    /**
     * Sets the free and total memory that the activity manager reports.
     */
    private fun memory(avail: Long, total: Long) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = avail; totalMem = total })

    // RAM arc from the booster's scan, storage used/total, battery temperature, network state.
    @Test
    fun deviceInfo() {
        // 2 of 8 GiB free means 6 of 8 are used, the 75 the arc must reach; 75 falls in the yellow
        // band.
        memory(2 * gb, 8 * gb)
        // Of 4194304 blocks, 1048576 are free and available, so three quarters are used, which the
        // page shows as 12.0 of 16.0 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 1048576, 1048576)
        // Android gives battery temperature in tenths of a degree, so 357 is 35.7, shown as 35 °C.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 357))
        val view = startGamesPage().second.requireView()
        val arc = view.findViewById<ArcProgress>(R.id.arc_progress)
        awaitMain("RAM arc") { arc.progress == 75 }
        assertEquals(color(R.color.color_yellow), arc.finishedStrokeColor)
        assertEquals("12.0 GB/16.0 GB used", view.findViewById<TextView>(R.id.tvDeviceStorageUse).text.toString())
        assertEquals("35 °C", view.findViewById<TextView>(R.id.tvDeviceTempValue).text.toString())
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks
        val ping = view.findViewById<TextView>(R.id.tvDeviceWifiName)
        // Each callback the page registered is called directly, as the system would call it on a
        // network change.
        network.forEach { it.onUnavailable() }
        idle()
        assertEquals("Unavailable", ping.text.toString())
        // A network comes up: the ping runs off the main thread and its time shows.
        network.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // The ping's result comes from another thread, so the main looper runs until the text ends
        // in ms.
        awaitMain("ping time") { ping.text.endsWith(" ms") }
    }

    // A pager can take the page's view down and make it again while the fragment stays attached: the ping chain stops
    // with the old view, and the new view registers anew.
    @Test
    fun pageViewIsMadeAgain() {
        val (activity, fragment) = startGamesPage()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        awaitMain("ping time") { fragment.requireView().findViewById<TextView>(R.id.tvDeviceWifiName).text.endsWith(" ms") }
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        // A zero next-task time means nothing is left queued on the main looper, so the repeating
        // ping stopped with the old view.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // Attaching again builds a fresh view for the same fragment.
        assertNotNull(fragment.view)
    }

    // Rules: above 80 red, 51..80 yellow, else green; the booster button opens BoostActivity and takes 5 off.
    @Test
    fun arcColourLevelsAndBoostLevel() {
        memory(4 * gb, 10 * gb)
        val (activity, fragment) = startGamesPage()
        val arc = fragment.requireView().findViewById<ArcProgress>(R.id.arc_progress)
        // Feeds a scan result straight to the page; availMb shl 20 turns MiB into bytes, against a
        // total of 10 GiB.
        fun report(availMb: Long): Int {
            RamBooster.getProcessListListener().onProcessesUpdated(availMb shl 20, 10 * gb, emptyList())
            idle()
            return arc.finishedStrokeColor
        }
        // 1536 of 10240 MiB free is 85% used, above 80, so red; 2048 free gives exactly 80, still
        // yellow; 5120 free gives 50, green.
        assertEquals(color(R.color.color_red), report(1536))    // 85
        assertEquals(color(R.color.color_yellow), report(2048)) // 80
        assertEquals(color(R.color.color_green), report(5120))  // 50
        fragment.requireView().findViewById<View>(R.id.btnBooster).performClick()
        assertEquals(BoostActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // 1024 MiB free is 90% used; the 85 shown is that figure less the 5 that the booster click
        // takes off.
        report(1024)
        assertEquals(85, arc.progress)
    }

    // Game-category apps are listed and cached ("add" tile last with one game, first with more); a cached game no
    // longer installed is dropped; a failed look-up is not remembered; swipe refresh reloads.
    @Test
    fun gameListAndCacheRules() {
        // One game and one ordinary tool are installed, and a cached game whose package is not
        // installed is added.
        install("com.example.arcade", "Arcade", game = true)
        install("com.example.tool", "Tool")
        GameListCache.instance.insertGame(Game("Gone", "com.example.gone"))
        val fragment = startGamesPage().second
        // The list has two items, the remaining game and the add tile; view type 0 at index 1 is
        // the add tile, placed last when there is one game.
        val list = gameList(fragment, 2)
        assertEquals(0, list.adapter!!.getItemViewType(1))
        // Only the installed game is left in the cache; Gone was dropped.
        assertEquals(listOf("com.example.arcade"), GameListCache.instance.getList().map { it.appPackage })
        assertFalse(GameListCache.instance.getListNotGame().contains("com.example.tool"))
        install("com.example.racer", "Racer", game = true)
        val swipe = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swRf)
        // Racer is installed only after the first load, so it can appear only if the swipe reloads
        // the list.
        swipeToRefresh(swipe)
        gameList(fragment, 3)
        // With two games, the add tile, view type 0, moves to the front.
        assertEquals(0, list.adapter!!.getItemViewType(0))
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.tvStatus).visibility)
    }

    // The add tile opens all installed apps; picking one adds and caches it and refreshes the notification service;
    // picking it again toasts.
    @Test
    fun addGame() {
        install("com.example.arcade", "Arcade", game = true)
        install("com.example.tool", "Tool")
        val (activity, fragment) = startGamesPage()
        val list = gameList(fragment, 2)
        // Services started while the page started are cleared, so the next one found is the one
        // the pick starts.
        shadowOf(activity).clearStartedServices()
        clickItem(list, 1)
        clickItem(list, 1) // the installed apps arrive with the first open
        fun pickTool() {
            val picker = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
            // The picker's rows are taken to follow the package manager's order with the app
            // itself left out, so the tool's index there is its row.
            clickItem(picker, app.packageManager.getInstalledApplications(0).filter { it.packageName != app.packageName }
                .indexOfFirst { it.packageName == "com.example.tool" })
        }
        pickTool()
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(GameListCache.instance.getList().any { it.appPackage == "com.example.tool" })
        assertEquals(NotificationService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        clickItem(list, 1)
        pickTool()
        assertEquals("This game is already in the list", ShadowToast.getTextOfLatestToast())
        assertEquals(3, list.adapter!!.itemCount)
    }

    // Play boosts then launches the game on OK; Config; Uninstall reloads the list; Remove; the config dot follows
    // the master switch.
    @Test
    fun gameDialogActions() {
        install("com.example.arcade", "Arcade", game = true)
        // With the master switch on, the dialog's config dot is hidden; later in the test the
        // switch is turned off and the dot shows.
        ListConfigCache.getInstance().addGameConfig("com.example.arcade", GameConfig(mSwitchAll = true))
        val (activity, fragment) = startGamesPage()
        val list = gameList(fragment, 2)
        fun dot(): Int { clickItem(list, 0); return ShadowDialog.getLatestDialog().findViewById<View>(R.id.viewConfigDot).visibility }
        fun tap(button: Int): Intent? {
            clickItem(list, 0)
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals(View.GONE, dot())
        // Play first opens BoostActivity for the game and waits for its result.
        val play = tap(R.id.btnBoostPlay)!!
        assertEquals(BoostActivity::class.java.name, play.component!!.className)
        assertEquals("com.example.arcade", play.getStringExtra("game_pk"))
        // An OK result from the boost makes the page launch the game, which shows as an intent
        // carrying the game's package.
        shadowOf(activity).receiveResult(play, Activity.RESULT_OK, null)
        assertEquals("com.example.arcade", shadowOf(activity).nextStartedActivity.`package`)
        val config = tap(R.id.btnBoostConfig)!!
        assertEquals(ConfigActivity::class.java.name, config.component!!.className)
        // A cancelled config screen starts nothing new, so the next intent read is the one
        // Uninstall starts.
        shadowOf(activity).receiveResult(config, Activity.RESULT_CANCELED, null)
        val uninstall = tap(R.id.btnBoostUninstall)!!
        assertEquals(listOf(Intent.ACTION_DELETE, "package:com.example.arcade"), listOf(uninstall.action, uninstall.dataString))
        // The package is removed before the result comes back, so the reload that follows no
        // longer finds the game.
        shadowOf(app.packageManager).removePackage("com.example.arcade")
        shadowOf(activity).receiveResult(uninstall, Activity.RESULT_CANCELED, null)
        gameList(fragment, 1) // back from the system screen the list reloads without the uninstalled game
        install("com.example.arcade", "Arcade", game = true)
        // The game is installed again and the list reloaded, so the dot and Remove checks have a
        // game to use.
        swipeToRefresh(fragment.requireView().findViewById(R.id.swRf))
        gameList(fragment, 2)
        ListConfigCache.getInstance().addGameConfig("com.example.arcade", GameConfig(mSwitchAll = false))
        assertEquals(View.VISIBLE, dot())
        // Remove leaves only the add tile and empties the cache.
        tap(R.id.btnBoostRemove)
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(GameListCache.instance.getList().isEmpty())
    }

    // The switch stores turn_on_notification and starts/stops NotificationService.
    @Test
    fun notificationToggle() {
        val (activity, fragment) = startGamesPage()
        val switch = fragment.requireView().findViewById<SwitchCompat>(R.id.swNotify)
        // With nothing stored yet, the switch starts on.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(prefs.getBoolean("turn_on_notification", true))
        assertEquals(NotificationService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        // Cleared so the service found next is the one the second click starts, not the one from
        // page start.
        shadowOf(activity).clearStartedServices()
        switch.performClick()
        assertTrue(prefs.getBoolean("turn_on_notification", false))
        assertEquals(NotificationService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
    }

    // The promo card stays hidden without "ads_show"; a purchase event hides the ad views for a VIP user.
    @Test
    fun promoHiddenAndPurchaseEventHidesAds() {
        // Also called first, so the check starts from a non-VIP user whatever ran before.
        notVip()
        val view = startGamesPage().second.requireView()
        // The promo card is hidden only after the page's own work completes, so the test waits for
        // it.
        awaitMain("promo card hidden") { view.findViewById<View>(R.id.gosafe).visibility == View.GONE }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.adsNative).visibility)
        // The purchase event takes effect at once: the ad views are gone without running the
        // looper.
        PurchaseManager.instance.setIpaSuccess(app, true)
        assertEquals(View.GONE, view.findViewById<View>(R.id.adsNative).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.lbAds).visibility)
    }
}
