/*
 * Test input for the games pages. install registers an app with Robolectric's package manager,
 * gives it a launcher entry and marks it as a game by its category. startGamesPage opens
 * MainActivity past the intro and waits for the games fragment. gameList waits until the list's
 * adapter holds a given count, and clickItem taps a row once it is bound.
 */
package com.dranorex.gamebooster.games

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gamelist.GameListFragment
import com.dranorex.gamebooster.MainActivity
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.awaitMain
import com.dranorex.gamebooster.idle
import com.dranorex.gamebooster.prefs
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Input for the games tests: apps installed through Robolectric's package manager; the games page started as a user does.
fun install(pk: String, label: String, game: Boolean = false, version: String = "1.0", flags: Int = 0) {
    val info = ApplicationInfo().apply {
        packageName = pk; name = label; nonLocalizedLabel = label; this.flags = flags
        // Only CATEGORY_GAME marks an app as a game; every other app is installed as undefined.
        category = if (game) ApplicationInfo.CATEGORY_GAME else ApplicationInfo.CATEGORY_UNDEFINED
    }
    val pm = shadowOf(app.packageManager)
    pm.installPackage(PackageInfo().apply { packageName = pk; versionName = version; applicationInfo = info })
    // A launcher activity is registered so that a query for launchable apps finds the package.
    pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pk),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pk; name = "$pk.Main"; applicationInfo = info } })
}

fun startGamesPage(): Pair<MainActivity, GameListFragment> {
    prefs.edit().putBoolean("app_intro_skip", true).commit()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    var fragment: GameListFragment? = null
    // The fragment is captured inside the wait, because the page may attach it only after setup.
    awaitMain("games page") { activity.supportFragmentManager.fragments.filterIsInstance<GameListFragment>().firstOrNull().also { fragment = it } != null }
    return activity to fragment!!
}

fun gameList(fragment: GameListFragment, count: Int): RecyclerView =
    fragment.requireView().findViewById<RecyclerView>(R.id.rcvListGame).also { list -> awaitMain("$count items") { list.adapter!!.itemCount == count } }

fun clickItem(list: RecyclerView, position: Int) {
    awaitMain("item $position") { list.findViewHolderForAdapterPosition(position) != null }
    // A row that has an add button is tapped on that button; any other row is tapped as a whole.
    val item = list.findViewHolderForAdapterPosition(position)!!.itemView
    (item.findViewById<View>(R.id.btnAddMore) ?: item).performClick()
    idle()
}
