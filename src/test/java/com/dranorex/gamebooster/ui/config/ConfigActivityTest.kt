/*
 * Tests ConfigActivity, the per-game settings screen opened with a game_pk and a title, against
 * ListConfigCache, from which the asserts read saved configs. system sets known brightness and
 * volume levels before each test, so the values the screen starts with can be checked. A feature
 * that needs a system permission shows a MaterialDialog: clickDialog presses one of its buttons,
 * and continueToSettings follows the positive button to the settings screen, optionally grants the
 * permission, and returns a result as if the user came back.
 */
package com.dranorex.gamebooster.ui.config

import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.RunConfigService
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.model.FeatureConfig
import com.dranorex.gamebooster.data.model.GameConfig
import com.dranorex.gamebooster.idle
import com.dranorex.gamebooster.prefs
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class ConfigActivityTest {
    /**
     * The store that saved configs are seeded into and read back from.
     */
    private val cache = ListConfigCache.getInstance()

    private fun sw(a: Activity, id: Int) = a.findViewById<CompoundButton>(id)
    private fun bar(a: Activity, id: Int) = a.findViewById<SeekBar>(id)
    /**
     * Opens the screen for a package, with setup and idle done, so loading and any permission
     * dialog have already happened.
     */
    private fun open(pk: String): ActivityController<ConfigActivity> {
        val intent = Intent(app, ConfigActivity::class.java).putExtra("game_pk", pk).putExtra("game_title", "Game")
        return Robolectric.buildActivity(ConfigActivity::class.java, intent).setup().also { idle() }
    }
    private fun clickDialog(which: WhichButton) {
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(which).performClick()
        idle()
    }
    /**
     * Write-settings access is read through the app-op; MODE_ERRORED stands for denied.
     */
    private fun setWriteSettings(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED)
    /** Continues the dialog, checks the settings screen opened for [code] and comes back from it. */
    private fun continueToSettings(a: Activity, action: String, code: Int, grant: () -> Unit) {
        clickDialog(WhichButton.POSITIVE)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        assertEquals(code, started.requestCode)
        grant()
        // The result is always RESULT_CANCELED, yet the granted cases end checked, so the screen
        // decides by checking the permission again, not by the result code.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        idle()
    }

    @Before
    fun system() {
        // Brightness 90, ring 4 and media 9 are the starting values the seek bars must show once
        // their switches are on.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 90)
        val audio = app.getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
    }

    // A game without a config opens on the defaults; each control, Preview and Save work as the screen says
    // (a buyer's overlay switch shows the six colours at once).
    @Test
    fun newConfigIsEditedPreviewedAndSaved() {
        // A buyer with overlay drawing allowed can use the overlay switch without a permission
        // dialog.
        prefs.edit().putBoolean("ipa_success", true).commit()
        ShadowSettings.setCanDrawOverlays(true)
        val a = open("com.game").get()
        // Defaults: the master switch is on and the brightness bar stays hidden until its own
        // switch is on.
        assertTrue(sw(a, R.id.swTurnonConfig).isChecked)
        assertEquals(View.GONE, bar(a, R.id.sbBrightness).visibility)
        // Wifi spinner position 2 is saved below as FeatureConfig(true, 2).
        a.findViewById<Spinner>(R.id.spnWifi).setSelection(2)
        sw(a, R.id.swBrightness).performClick()
        sw(a, R.id.swRingtone).performClick()
        sw(a, R.id.swMedia).performClick()
        sw(a, R.id.swBoostRam).performClick()
        assertEquals(View.VISIBLE, bar(a, R.id.sbBrightness).visibility)
        assertEquals(90, bar(a, R.id.sbBrightness).progress)
        assertEquals(4, bar(a, R.id.sbRingtone).progress)
        // The ringtone bar's maximum is the ring stream's maximum volume.
        assertEquals(app.getSystemService(AudioManager::class.java).getStreamMaxVolume(AudioManager.STREAM_RING),
            bar(a, R.id.sbRingtone).max)
        assertEquals(9, bar(a, R.id.sbMedia).progress)
        assertEquals(View.GONE, a.findViewById<View>(R.id.grColors).visibility)
        sw(a, R.id.swOverlay).performClick()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.grColors).visibility)
        // Clicking 3, then 6, then 3 leaves only colour 3 selected: the last pick wins and clears
        // the others.
        a.findViewById<View>(R.id.ivColor3).performClick()
        a.findViewById<View>(R.id.ivColor6).performClick()
        a.findViewById<View>(R.id.ivColor3).performClick()
        assertTrue(a.findViewById<View>(R.id.ivColor3).isSelected)
        assertFalse(a.findViewById<View>(R.id.ivColor6).isSelected)

        val preview = a.findViewById<TextView>(R.id.btnPreview)
        preview.performClick()
        // Preview starts RunConfigService for this package and relabels the button; a second click
        // stops the service and restores the label.
        val run = shadowOf(app).nextStartedService
        assertEquals(RunConfigService::class.java.name, run.component!!.className)
        assertEquals("com.game", run.getStringExtra("game_pk"))
        assertEquals("Stop preview", preview.text.toString())
        preview.performClick()
        assertEquals(RunConfigService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals("Preview", preview.text.toString())

        a.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(a.isFinishing)
        // Expected save: master on, wifi 2, brightness 90, ring 4, media 9, overlay on with the
        // third colour's value, the next feature on and the last one off.
        assertEquals(GameConfig(true, FeatureConfig(true, 2), FeatureConfig(true, 90), FeatureConfig(true, 4),
            FeatureConfig(true, 9), FeatureConfig(true, 1, "#1AFCF45C"), FeatureConfig(true), FeatureConfig(false)),
            cache.getGameConfig("com.game"))
    }

    // A saved config wins over the system values, the master switch gates the rest (the overlay stays a buyers' switch),
    // Preview does nothing while it is off, and leaving stores the screen without losing the chosen colour.
    @Test
    fun savedConfigIsShownAndLeavingStoresIt() {
        // Seeds a config whose master switch is off, so the controls come up disabled despite
        // their saved values.
        cache.addGameConfig("com.saved", GameConfig(false, FeatureConfig(true, 1), FeatureConfig(true, 120),
            FeatureConfig(true, 2), FeatureConfig(false), FeatureConfig(false, 1, "#1A2980b9"), FeatureConfig(true),
            FeatureConfig(false)))
        val controller = open("com.saved")
        val a = controller.get()
        assertFalse(sw(a, R.id.swTurnonConfig).isChecked)
        assertFalse(sw(a, R.id.swBrightness).isEnabled)
        assertEquals(1, a.findViewById<Spinner>(R.id.spnWifi).selectedItemPosition)
        assertEquals(120, bar(a, R.id.sbBrightness).progress)
        assertEquals(2, bar(a, R.id.sbRingtone).progress)
        assertTrue(sw(a, R.id.swBoostRam).isChecked)
        a.findViewById<View>(R.id.btnPreview).performClick()
        assertNull(shadowOf(app).nextStartedService)

        sw(a, R.id.swTurnonConfig).performClick()
        assertTrue(sw(a, R.id.swBrightness).isEnabled)
        // The overlay stays disabled because this test stores no ipa_success.
        assertFalse(sw(a, R.id.swOverlay).isEnabled)
        a.findViewById<Spinner>(R.id.spnWifi).setSelection(0)
        // Running pause, stop and destroy without Save still stores the screen: wifi becomes
        // FeatureConfig(false, 0) and the colour is kept.
        controller.pause().stop().destroy()
        val saved = cache.getGameConfig("com.saved")!!
        assertTrue(saved.mSwitchAll)
        assertEquals(FeatureConfig(false, 0), saved.mWifi)
        assertEquals("#1A2980b9", saved.overlay!!.data)
    }

    // Brightness without write-settings access: "Not now" unchecks; coming back from the settings screen unchecked
    // leaves it off, granted turns it on with the system level.
    @Test
    fun brightnessNeedsWriteSettings() {
        setWriteSettings(false)
        val a = open("com.game").get()
        val brightness = sw(a, R.id.swBrightness)
        brightness.performClick()
        // The negative button is "Not now", and it unchecks the switch.
        clickDialog(WhichButton.NEGATIVE)
        assertFalse(brightness.isChecked)
        brightness.performClick()
        // Write settings uses request code 1; nothing is granted here, so brightness stays off.
        continueToSettings(a, Settings.ACTION_MANAGE_WRITE_SETTINGS, 1) {}
        assertFalse(brightness.isChecked)
        brightness.performClick()
        // Access is granted while on the settings screen, so on return the switch is on and the
        // bar shows the system level of 90.
        continueToSettings(a, Settings.ACTION_MANAGE_WRITE_SETTINGS, 1) { setWriteSettings(true) }
        assertTrue(brightness.isChecked)
        assertEquals(View.VISIBLE, bar(a, R.id.sbBrightness).visibility)
        assertEquals(90, bar(a, R.id.sbBrightness).progress)
    }

    // A saved overlay without the draw-over permission asks for it; once granted, the saved colour is highlighted.
    @Test
    fun overlayNeedsDrawPermission() {
        // Overlay drawing is denied, so opening a saved config with the overlay on asks for it
        // during setup.
        ShadowSettings.setCanDrawOverlays(false)
        cache.addGameConfig("com.eye", GameConfig(true, FeatureConfig(false), FeatureConfig(false), FeatureConfig(false),
            FeatureConfig(false), FeatureConfig(true, 1, "#1AFF7489"), FeatureConfig(false), FeatureConfig(false)))
        val a = open("com.eye").get()
        // Request code 2 is the overlay permission; once it is granted, the saved colour's view,
        // the second one, is selected.
        continueToSettings(a, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 2) { ShadowSettings.setCanDrawOverlays(true) }
        assertTrue(sw(a, R.id.swOverlay).isChecked)
        assertTrue(a.findViewById<View>(R.id.ivColor2).isSelected)
        assertFalse(a.findViewById<View>(R.id.ivColor6).isSelected)
    }

    // Do-not-disturb (M+) needs notification-policy access: "Not now" unchecks, access granted checks and is saved.
    @Test
    fun doNotDisturbNeedsPolicyAccess() {
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        nm.setNotificationPolicyAccessGranted(false)
        val a = open("com.game").get()
        assertEquals("Do not disturb", a.findViewById<TextView>(R.id.tvAutoRejectCall).text.toString())
        val reject = sw(a, R.id.swRejectCall)
        reject.performClick()
        clickDialog(WhichButton.NEGATIVE)
        assertFalse(reject.isChecked)
        reject.performClick()
        // Notification-policy access uses request code 3, and it is granted before the return.
        continueToSettings(a, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, 3) { nm.setNotificationPolicyAccessGranted(true) }
        assertTrue(reject.isChecked)
        a.findViewById<View>(R.id.btnSave).performClick()
        // Save stores the reject-call feature as switched on.
        assertTrue(cache.getGameConfig("com.game")!!.configRejectCall!!.switchOn)
    }
}
