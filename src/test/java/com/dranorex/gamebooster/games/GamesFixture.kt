package com.dranorex.gamebooster.games

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gamelist.GameListFragment
import com.dranorex.gamebooster.MainActivity
import com.dranorex.gamebooster.R
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Input for the games tests: apps installed through Robolectric's package manager; the games page started as a user does.
val app get() = RuntimeEnvironment.getApplication()

fun install(pk: String, label: String, game: Boolean = false, version: String = "1.0", flags: Int = 0) {
    val info = ApplicationInfo().apply {
        packageName = pk; name = label; nonLocalizedLabel = label; this.flags = flags
        category = if (game) ApplicationInfo.CATEGORY_GAME else ApplicationInfo.CATEGORY_UNDEFINED
    }
    val pm = shadowOf(app.packageManager)
    pm.installPackage(PackageInfo().apply { packageName = pk; versionName = version; applicationInfo = info })
    pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pk),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pk; name = "$pk.Main"; applicationInfo = info } })
}

/** Runs the main looper (and with [step] the clock) until [done] holds while the app's background work ends. */
fun settle(step: Duration = Duration.ZERO, done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (done()) return
        Thread.sleep(20)
    }
    fail("condition not reached")
}

fun startGamesPage(): Pair<MainActivity, GameListFragment> {
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("app_intro_skip", true).commit()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    var fragment: GameListFragment? = null
    settle { activity.supportFragmentManager.fragments.filterIsInstance<GameListFragment>().firstOrNull().also { fragment = it } != null }
    return activity to fragment!!
}

fun gameList(fragment: GameListFragment, count: Int): RecyclerView =
    fragment.requireView().findViewById<RecyclerView>(R.id.rcvListGame).also { list -> settle { list.adapter!!.itemCount == count } }

fun clickItem(list: RecyclerView, position: Int) {
    settle { list.findViewHolderForAdapterPosition(position) != null }
    val item = list.findViewHolderForAdapterPosition(position)!!.itemView
    (item.findViewById<View>(R.id.btnAddMore) ?: item).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
