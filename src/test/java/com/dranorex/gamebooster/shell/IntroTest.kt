/*
 * Drives the first run under Robolectric: MainActivity, then IntroFirstActivity with its
 * notification checkbox and permission request, then the IntroActivity slides. Each step builds
 * the next activity from the intent the previous one started, read through the shared started
 * helper. The steps share state only through the app preferences that the flow writes. The
 * permission tests set the package manager's rationale flag before the activity is built, because
 * the request or the dialog happens during setup.
 */
package com.dranorex.gamebooster.shell

import android.Manifest
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dranorex.gamebooster.IntroActivity
import com.dranorex.gamebooster.IntroFirstActivity
import com.dranorex.gamebooster.MainActivity
import com.dranorex.gamebooster.NotificationService
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.idle
import com.dranorex.gamebooster.prefs
import com.dranorex.gamebooster.started
import com.dranorex.gamebooster.ui.boost.BoostActivity
import com.dranorex.gamebooster.views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class IntroTest {
    // A first start opens the intro; its checkbox drives the notification service; Accept leads through the
    // four slides to Done, which stores app_intro_skip and opens BoostActivity; the next start skips the intro.
    @Test
    fun firstStartRunsTheIntroThroughItsSlidesToBoost() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // idle runs the work posted to the main looper, so the forward to the intro is recorded
        // before it is read.
        idle()
        // single fails unless exactly one activity was started, so a second launch would also fail
        // the test.
        val toFirst = started(main).single()
        assertEquals(IntroFirstActivity::class.java.name, toFirst.component!!.className)

        // Passing toFirst replays the same intent that the main activity sent.
        val first = Robolectric.buildActivity(IntroFirstActivity::class.java, toFirst).setup().get()
        // The preference is true right after setup; each of the two clicks must both write the
        // preference and stop or start NotificationService.
        assertTrue(prefs.getBoolean("turn_on_notification", false))
        val box = first.findViewById<CheckBox>(R.id.checkBox)
        box.performClick()
        assertFalse(prefs.getBoolean("turn_on_notification", true))
        assertEquals(NotificationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        box.performClick()
        assertTrue(prefs.getBoolean("turn_on_notification", false))
        assertEquals(NotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        first.findViewById<View>(R.id.btnAccept).performClick()
        val toIntro = started(first).single()
        assertEquals(IntroActivity::class.java.name, toIntro.component!!.className)
        assertTrue(first.isFinishing)

        val intro = Robolectric.buildActivity(IntroActivity::class.java, toIntro).setup().get()
        idle()
        val all = views(intro.window.decorView)
        // Controls are found by content description and visible text, searched across the whole
        // view tree that views returns.
        val next = all.first { it.contentDescription == "Next" }
        val done = all.first { it is TextView && it.text.toString() == "DONE" }
        var slides = 1
        // Presses Next until Done becomes visible; with four slides the loop runs three times and
        // takes slides from 1 to 4. If Done never showed, the loop would not end.
        while (done.visibility != View.VISIBLE) { next.performClick(); idle(); slides++ }
        assertEquals(4, slides)
        // The tree is read again after paging, because the fourth slide's title must now be on
        // screen.
        assertTrue(views(intro.window.decorView).any { it is TextView && it.text.toString() == intro.getString(R.string.intro4_title) })
        assertFalse(prefs.getBoolean("app_intro_skip", false))
        done.performClick()
        assertTrue(prefs.getBoolean("app_intro_skip", false))
        assertEquals(BoostActivity::class.java.name, started(intro).single().component!!.className)
        assertTrue(intro.isFinishing)

        // A new MainActivity reads the same preferences, now with app_intro_skip true, so it
        // starts nothing.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        assertTrue(started(again).isEmpty())
    }

    // On the intro: without a due rationale the permission is asked at once.
    @Test
    fun introAsksForTheNotificationPermission() {
        val first = Robolectric.buildActivity(IntroFirstActivity::class.java).setup().get()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(first).lastRequestedPermission.requestedPermissions.toList())
    }

    // Rationale branch: the explanation comes first and the request follows only "Agree".
    @Test
    fun dueRationaleExplainsBeforeAsking() {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val first = Robolectric.buildActivity(IntroFirstActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        // Null means no request has been made while the explanation dialog is up.
        assertNull(shadowOf(first).lastRequestedPermission)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(first).lastRequestedPermission.requestedPermissions.toList())
    }
}
