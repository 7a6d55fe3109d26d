/*
 * Runs BoostActivity, CompleteActivity, GameManagerActivity and NotificationService under
 * Robolectric and checks what each one starts, returns or shows. Input comes through shadows and
 * the app's caches: the activity manager's process list, configs in ListConfigCache, games in
 * GameListCache, and the "rated" and "ipa_success" preferences. A boost contains timed pauses, so
 * the boost helper keeps moving the looper's clock until the activity finishes.
 */
package com.dranorex.gamebooster.games

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranorex.gamebooster.NotificationService
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.RunConfigService
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.awaitMain
import com.dranorex.gamebooster.idle
import com.dranorex.gamebooster.data.Game
import com.dranorex.gamebooster.data.GameListCache
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.model.GameConfig
import com.dranorex.gamebooster.prefs
import com.dranorex.gamebooster.ui.CompleteActivity
import com.dranorex.gamebooster.ui.boost.BoostActivity
import com.dranorex.gamebooster.ui.game_manager.GameManagerActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BoostTest {
    /**
     * With a package name the boost is for that game and is passed in the game_pk extra; without
     * one it is a plain boost.
     */
    private fun boost(pk: String? = null): BoostActivity {
        val intent = Intent(app, BoostActivity::class.java).apply { if (pk != null) putExtra("game_pk", pk) }
        val activity = Robolectric.buildActivity(BoostActivity::class.java, intent).setup().get()
        // Each round moves the looper half a second, so the boost's delays pass and its finish is
        // seen within a few rounds.
        awaitMain("boost finished", Duration.ofMillis(500)) { activity.isFinishing }
        return activity
    }

    // A plain boost scans the running processes and cleans them (the background processes of other packages are
    // killed, not the app's own nor system ones), shows "Boost complete" and opens CompleteActivity for a non-buyer.
    @Test
    fun plainBoostOpensTheCompleteScreen() {
        val am = shadowOf(app.getSystemService(ActivityManager::class.java))
        // There are three processes: another package's remote process, whose package is the part
        // before the colon, the app's own process, and one with uid 1000, Android's system uid.
        am.setProcesses(listOf(RunningAppProcessInfo("com.example.racer:remote", 3, null).apply { uid = 10002 },
            RunningAppProcessInfo(app.packageName, 2, null).apply { uid = 10001 },
            RunningAppProcessInfo("system", 1, null).apply { uid = 1000 }))
        val activity = boost()
        assertEquals("com.example.racer", am.backgroundPackage) // the last package killed: racer, not the two after it
        assertEquals("Boost complete", activity.findViewById<TextView>(R.id.tvBoosting).text.toString())
        // No "ipa_success" flag has been stored, so the user counts as a non-buyer.
        assertEquals(CompleteActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    // Branches: a game whose saved config has the master switch on starts RunConfigService; either way it returns OK.
    @Test
    fun gameBoostStartsTheRunServiceOnlyWithAnActiveConfig() {
        ListConfigCache.getInstance().addGameConfig("com.example.arcade", GameConfig(mSwitchAll = true))
        ListConfigCache.getInstance().addGameConfig("com.example.racer", GameConfig(mSwitchAll = false))
        val active = boost("com.example.arcade")
        // The arcade config has its master switch on, so the service is started with that package
        // in its extra.
        val service = shadowOf(active).nextStartedService
        assertEquals(RunConfigService::class.java.name, service.component!!.className)
        assertEquals("com.example.arcade", service.getStringExtra("game_pk"))
        assertEquals(Activity.RESULT_OK, shadowOf(active).resultCode)
        // A game boost returns a result instead of opening the complete screen.
        assertNull(shadowOf(active).nextStartedActivity)
        val inactive = boost("com.example.racer")
        // The racer config is off, so no service starts, but the result is still OK.
        assertNull(shadowOf(inactive).nextStartedService)
        assertEquals(Activity.RESULT_OK, shadowOf(inactive).resultCode)
    }

    // Leaving during the boost's pauses drops them: the closed screen starts nothing afterwards.
    @Test
    fun leavingDuringTheBoostStartsNothing() {
        val controller = Robolectric.buildActivity(BoostActivity::class.java).setup()
        // A log under the tag commmmm shows the boost has begun, so the back press lands during
        // its pauses.
        awaitMain("memory report") { ShadowLog.getLogsForTag("commmmm").isNotEmpty() }
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        // Ten seconds of looper time would run any pause still queued; none of them may start an
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    // A rating above 3 opens the store page; any rating stores "rated", which hides the card next time; Done
    // finishes; a non-buyer's native ad is requested (no fill hides its card); buyers see no ad views.
    @Test
    fun completeScreen() {
        val first = Robolectric.buildActivity(CompleteActivity::class.java).setup().get()
        idle()
        // The first screen's native ad card ends hidden, which is the no-fill case.
        assertEquals(View.GONE, first.findViewById<View>(R.id.cardViewAdNav).visibility)
        first.findViewById<RatingBar>(R.id.ratingBar).rating = 2f
        // Setting the rating in code still calls the bar's listener, so a 2 opens nothing but
        // stores rated.
        assertNull(shadowOf(first).nextStartedActivity)
        assertTrue(prefs.getBoolean("rated", false))
        first.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        // A rating above 3 opens the app's own store page through a market: URI.
        assertEquals("market://details?id=com.dranorex.gamebooster", shadowOf(first).nextStartedActivity.dataString)
        // Marks the user as a buyer before the second screen is built, so that screen starts
        // without ad views.
        prefs.edit().putBoolean("ipa_success", true).commit()
        val second = Robolectric.buildActivity(CompleteActivity::class.java).setup().get()
        // The rate card is hidden too, because the first screen stored rated.
        for (id in listOf(R.id.cardViewRate, R.id.adView, R.id.adView1, R.id.cardBanner, R.id.cardViewAdNav, R.id.cardViewAdNav1)) {
            assertEquals(View.GONE, second.findViewById<View>(id).visibility)
        }
        second.findViewById<View>(R.id.btnDone).performClick()
        assertTrue(second.isFinishing)
    }

    // The game manager lists the stored games (title, size); uninstall asks the system; up closes.
    @Test
    fun gameManagerListsStoredGames() {
        // The rows come from GameListCache, filled before the activity starts; row 1 shows the
        // second game inserted.
        GameListCache.instance.insertGame(Game("Arcade", "com.example.arcade", size = "12 MB"))
        GameListCache.instance.insertGame(Game("Racer", "com.example.racer", size = "40 MB"))
        val activity = Robolectric.buildActivity(GameManagerActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcvGameManager)
        // The list binds its rows on the looper, so the test waits until row 1 exists.
        awaitMain("second row") { list.findViewHolderForAdapterPosition(1) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Racer", row.findViewById<TextView>(R.id.tvGameTitle).text.toString())
        assertEquals("40 MB", row.findViewById<TextView>(R.id.tvGameSize).text.toString())
        row.findViewById<View>(R.id.btnUninstall).performClick()
        val uninstall = shadowOf(activity).nextStartedActivity
        // Uninstall goes to the system as ACTION_DELETE with a package: URI for that row's game.
        assertEquals(listOf(Intent.ACTION_DELETE, "package:com.example.racer"), listOf(uninstall.action, uninstall.dataString))
        // The home item is the toolbar's up arrow.
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(activity.isFinishing)
    }

    // NotificationService's foreground notification counts the games; its boost area opens BoostActivity.
    @Test
    fun notificationServiceShowsTheGameCount() {
        GameListCache.instance.insertGame(Game("Arcade", "com.example.arcade"))
        GameListCache.instance.insertGame(Game("Racer", "com.example.racer"))
        val service = Robolectric.buildService(NotificationService::class.java).create().startCommand(0, 1).get()
        // The notification's RemoteViews are inflated into a real view tree, so its texts and
        // click areas can be checked.
        val view = shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
        assertEquals("2 games ready to boost", view.findViewById<TextView>(R.id.tvNotifyDes).text.toString())
        view.findViewById<View>(R.id.llBoost).performClick()
        // The boost area's click starts BoostActivity through the application, so the intent is
        // read from the app's shadow, not the service's.
        assertEquals(BoostActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
