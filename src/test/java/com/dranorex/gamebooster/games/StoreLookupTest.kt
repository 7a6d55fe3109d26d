/*
 * Drives the games page against a local test server to check how installed apps are sorted into
 * games and not-games by a store look-up, and how the per-game update check compares the store
 * version with the installed one. A third test calls AppUtils directly on the package manager.
 * Apps are put in place with install before the page starts. Results are read back from
 * GameListCache, the toasts, the started intents and the dialog's views.
 */
package com.dranorex.gamebooster.games

import android.content.pm.ApplicationInfo
import android.view.View
import app.call.monitor.AppUtils
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.TestServer
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.awaitMain
import com.dranorex.gamebooster.data.GameListCache
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StoreLookupTest {
    // Classification through the store look-up: GAME_* is listed, another category is remembered as not a game,
    // an error (unknown package: 404) is asked again, a package on the not-game list is not asked.
    @Test
    fun unknownAppsAreClassifiedByTheStore() {
        TestServer.start()
        install("com.example.arcade", "Arcade")
        install("com.example.notes", "Notes")
        install("com.example.unknown", "Unknown")
        install("com.facebook.katana", "Facebook")
        gameList(startGamesPage().second, 2)
        // Notes, Unknown and Facebook are all absent, so neither a store answer outside GAME_* nor
        // an error makes an app a game.
        assertEquals(listOf("com.example.arcade"), GameListCache.instance.getList().map { it.appPackage })
        val notGame = GameListCache.instance.getListNotGame()
        // Counting instead of contains also proves the package is stored once, not appended on
        // every look-up.
        assertEquals(1, notGame.count { it == "com.example.notes" })
        assertFalse(notGame.contains("com.example.unknown"))
        // Facebook still appears exactly once, so the not-game list gained no duplicate for it.
        assertEquals(1, notGame.count { it == "com.facebook.katana" })
    }

    // Update check both ways: the store's version differs (toast, store page) or is the installed one ("no update").
    @Test
    fun updateCheckComparesTheStoreVersion() {
        TestServer.start()
        install("com.example.arcade", "Arcade", game = true, version = "1.2.3")
        install("com.example.racer", "Racer", game = true, version = "1.0")
        val (activity, fragment) = startGamesPage()
        val list = gameList(fragment, 3)
        fun check(pk: String): String {
            // The list position is the package's index in the cache plus one, so position 0 of the
            // list is not a cached game.
            clickItem(list, 1 + GameListCache.instance.getList().indexOfFirst { it.appPackage == pk })
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnBoostUpdate).performClick()
            // The "Checking version…" toast appears at once on the click, before the store
            // answers; the wait below polls until a different toast replaces it.
            assertEquals("Checking version…", ShadowToast.getTextOfLatestToast())
            awaitMain("version answer") { ShadowToast.getTextOfLatestToast() != "Checking version…" }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals("A new version is available", check("com.example.racer"))
        // The started activity opens the market: URI for the outdated package; nextStartedActivity
        // also takes it off the queue.
        assertEquals("market://details?id=com.example.racer", shadowOf(activity).nextStartedActivity.dataString)
        // Arcade is installed as 1.2.3, so the store must report that same version for this
        // branch.
        assertEquals("No update available", check("com.example.arcade"))
    }

    // AppUtils: the game category (API 26+), the FLAG_IS_GAME mask, or all installed apps; system apps and the app
    // itself are left out; a game carries its label, package, icon URI and version name.
    @Test
    fun installedAppsByCategoryOrFlag() {
        install("com.example.arcade", "Arcade", game = true, version = "3.1")
        // 2 shl 24 equals 1 shl 25, the value of ApplicationInfo.FLAG_IS_GAME, so this app is a
        // game by flag only.
        install("com.example.flagged", "Flagged", flags = 2 shl 24)
        install("com.example.tool", "Tool")
        install("com.android.system", "System", game = true, flags = ApplicationInfo.FLAG_SYSTEM)
        // Passing 0, which is ApplicationInfo.CATEGORY_GAME, selects by category, while 2 shl 24
        // selects by the flag; only entries marked flagGame are compared.
        fun games(category: Int) = AppUtils.getGames(app, category).filter { it.flagGame }.map { it.appPackage }.sorted()
        assertEquals(listOf("com.example.arcade"), games(0))
        assertEquals(listOf("com.example.flagged"), games(2 shl 24))
        // With FLAG_INSTALLED every installed app is returned, game or not, while the system app
        // and the test app itself are absent.
        val all = AppUtils.getGames(app, ApplicationInfo.FLAG_INSTALLED)
        assertEquals(listOf("com.example.arcade", "com.example.flagged", "com.example.tool"), all.map { it.appPackage }.sorted())
        val arcade = all.first { it.appPackage == "com.example.arcade" }
        assertEquals(listOf("Arcade", "3.1"), listOf(arcade.appName, arcade.version))
        assertTrue(arcade.appIcon.startsWith("android.resource://com.example.arcade/"))
        assertTrue(AppUtils.isInstalledApp("com.example.tool", app))
        assertFalse(AppUtils.isInstalledApp("com.example.absent", app))
    }
}
