/*
 * Checks app start-up in one pass. App must hand its own instance to the three data caches and
 * seed the not-game list, and a second onCreate must leave a list that is already saved.
 * MainActivity, with the intro skipped, must then open on the games tab. The intro flag is
 * committed before the activity is built.
 */
package com.dranorex.gamebooster

import android.view.View
import android.widget.TextView
import com.dranorex.gamebooster.data.GameListCache
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.TransListCache
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {
    // App.onCreate hands the context on and seeds the not-game list once; MainActivity opens its main screen.
    @Test
    fun startSeedsTheCachesAndOpensTheGamesPage() {
        val app = RuntimeEnvironment.getApplication() as App
        // assertSame checks identity, so each cache must hold this very Application object, not
        // just an equal context.
        assertSame(app, GameListCache.instance.mContext)
        assertSame(app, ListConfigCache.getInstance().mContext)
        assertSame(app, TransListCache.instance.mContext)
        assertTrue(GameListCache.instance.getListNotGame().contains("com.facebook.katana"))
        // A one-entry JSON array replaces the seeded list; the second onCreate below must leave it
        // as is, so seeding does not overwrite a stored list.
        GameListCache.instance.saveListNotGame("[\"com.example.kept\"]")
        app.onCreate()
        assertEquals(listOf("com.example.kept"), GameListCache.instance.getListNotGame())

        // commit writes synchronously, so the flag is stored before the activity is built.
        prefs.edit().putBoolean("app_intro_skip", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertEquals(View.VISIBLE, navigation.visibility)
        // The checked page_1 item and the "Boost Games" title together show that the games page is
        // the one that opened.
        assertTrue(navigation.menu.findItem(R.id.page_1).isChecked)
        assertEquals("Boost Games", activity.findViewById<TextView>(R.id.textView).text.toString())
    }
}
