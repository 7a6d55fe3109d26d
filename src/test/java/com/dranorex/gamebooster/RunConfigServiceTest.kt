/*
 * Drives RunConfigService through Robolectric's service controller and checks its effect on device
 * state: Wi-Fi, screen brightness and its mode, ring and music volume, a window overlay, the
 * interruption filter and the RAM booster's listener. Every test starts from the same pre-game
 * state set in @Before, so assertPreGameState can show that stopping, switching or destroying
 * restores each value exactly. A nested shadow replaces TelecomManager so that ended calls are
 * counted in a static counter. Successive intents go to one controller with rising start ids.
 */
package com.dranorex.gamebooster

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import app.call.monitor.CallStateMonitor
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.model.FeatureConfig
import com.dranorex.gamebooster.data.model.GameConfig
import lib.ramboost.core.booster.RamBooster
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTelecomManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RunConfigServiceTest.EndCallShadow::class])
class RunConfigServiceTest {
    /** Counts the calls ended through TelecomManager (Robolectric's own shadow only answers false). */
    @Implements(TelecomManager::class)
    class EndCallShadow : ShadowTelecomManager() {
        /**
         * Replaces Robolectric's endCall. The counter is static and outlives a test, so
         * preGameState resets it.
         */
        @Implementation
        override fun endCall(): Boolean { ended++; return true }
        companion object { var ended = 0 }
    }

    /**
     * These are read when the test instance is built, once Robolectric has set up the application.
     */
    private val wifi = app.getSystemService(WifiManager::class.java)
    private val audio = app.getSystemService(AudioManager::class.java)
    private val nm = app.getSystemService(NotificationManager::class.java)

    private fun system(name: String) = Settings.System.getInt(app.contentResolver, name)
    /**
     * Lists every view added through the application's WindowManager shadow, which is where the
     * service's overlay appears.
     */
    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
    /**
     * game_pk names the game whose saved config the start should apply.
     */
    private fun run(pk: String) = Intent(app, RunConfigService::class.java).putExtra("game_pk", pk)
    // The boost cycle scans and cleans on the booster's own thread and ends with the "optimized" toast on the main looper.
    private fun awaitBoostReport() =
        awaitMain("the boost report") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.game_optimized) }

    @Before
    fun preGameState() {
        // Each value here differs from what the configs below set, so an assert can tell applied
        // from restored: brightness 200 against 50 or 30, ring 5 against 2, music 7 against 3 or
        // 1.
        wifi.setWifiEnabled(false)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 1)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 200)
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
        // Granted so that the service is allowed to change the interruption filter.
        shadowOf(nm).setNotificationPolicyAccessGranted(true)
        EndCallShadow.ended = 0
    }

    private fun assertPreGameState() {
        assertFalse(wifi.isWifiEnabled)
        assertEquals(1, system(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING))
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(overlays().isEmpty())
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, nm.currentInterruptionFilter)
    }

    // A start for a game with a saved config applies it under the "game booster mode" notification; the
    // notification's tap sends stop_config_running, which restores what was recorded and stops the service.
    @Test
    fun startAppliesTheConfigAndTheNotificationTapRestoresIt() {
        // Going by the asserts below, the features in order are Wi-Fi on, brightness 50, ring 2,
        // music 3 and an overlay colour, and the last two features are also on.
        ListConfigCache.getInstance().addGameConfig("com.game", GameConfig(true, FeatureConfig(true, 1),
            FeatureConfig(true, 50), FeatureConfig(true, 2), FeatureConfig(true, 3), FeatureConfig(true, 1, "#1A27ae60"),
            FeatureConfig(true), FeatureConfig(true)))
        // create() followed by startCommand with start id 1 delivers the intent as the service's
        // first start.
        val controller = Robolectric.buildService(RunConfigService::class.java, run("com.game")).create().startCommand(0, 1)
        val service = controller.get()
        assertTrue(wifi.isWifiEnabled)
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(50, system(Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING))
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(1, overlays().size)
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.currentInterruptionFilter)
        // The service registers itself as the booster's process-list listener.
        assertSame(service, RamBooster.getProcessListListener())
        awaitBoostReport()
        // Subtracting the current uptime from the due time gives the delay itself: the next
        // main-looper task is due 180 000 ms after the boost report, however much fake time has
        // passed.
        assertEquals(180_000L, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis())

        assertEquals(9398, shadowOf(service).lastForegroundNotificationId)
        // Inflates the notification's RemoteViews into a throwaway parent so its title can be
        // read.
        val shown = shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
        assertEquals("Game booster mode", shown.findViewById<TextView>(R.id.tvNotifyTitle).text.toString())
        // FLAG_NO_CREATE only looks up an existing PendingIntent for request code 3 and returns
        // null if there is none. Intent matching ignores extras, so this finds the notification's
        // tap intent without knowing them.
        val tap = PendingIntent.getService(app, 3, Intent(app, RunConfigService::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
        tap.send()
        // In Robolectric, sending the PendingIntent only queues the service start; the test
        // delivers it to the controller itself.
        val stop = shadowOf(app).nextStartedService
        assertTrue(stop.getBooleanExtra("stop_config_running", false))
        // The same controller, and so the same service instance, gets it as start id 2.
        controller.withIntent(stop).startCommand(0, 2)
        assertPreGameState()
        // isStoppedBySelf shows that the service called stopSelf.
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    // Switching games first undoes the previous config and its boost cycle so that the pre-game values stay recorded; a
    // start for a game without a config changes nothing; destroy restores and takes the notification down.
    @Test
    fun switchingGamesAndDestroyRestoreThePreGameValues() {
        val cache = ListConfigCache.getInstance()
        cache.addGameConfig("com.a", GameConfig(true, FeatureConfig(true, 1), FeatureConfig(true, 50),
            FeatureConfig(true, 2), FeatureConfig(false), FeatureConfig(false), FeatureConfig(true), FeatureConfig(false)))
        cache.addGameConfig("com.b", GameConfig(true, FeatureConfig(false), FeatureConfig(true, 30),
            FeatureConfig(false), FeatureConfig(true, 1), FeatureConfig(false), FeatureConfig(false), FeatureConfig(false)))
        // com.none has no config, so this first start must leave every value at its pre-game
        // setting.
        val controller = Robolectric.buildService(RunConfigService::class.java, run("com.none")).create().startCommand(0, 1)
        assertPreGameState()
        controller.withIntent(run("com.a")).startCommand(0, 2)
        // Waiting lets com.a's boost cycle reach its report and schedule its follow-up task before
        // the switch.
        awaitBoostReport()
        // Traced values: com.b leaves Wi-Fi and ring off, so Wi-Fi off and ring 5 below come from
        // the restored pre-game state, while brightness 30 and music 1 are com.b's. Had the
        // pre-game values been recorded again after com.a applied, ring would read 2 and Wi-Fi
        // would be on.
        controller.withIntent(run("com.b")).startCommand(0, 3)
        assertFalse(wifi.isWifiEnabled)
        assertEquals(30, system(Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING))
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Duration.ZERO means nothing is scheduled: com.a's pending task was removed on the switch
        // and com.b scheduled none.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        controller.destroy()
        assertPreGameState()
        assertTrue(shadowOf(nm).allNotifications.isEmpty())
        // isIdle confirms that no task is left on the main looper after destroy.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
    }

    // The call monitor follows the call state; a ringing call is ended through CallHandler.onCallStarted, and once
    // the monitor stops listening no further call is touched.
    @Test
    fun callMonitorRejectsARingingCall() {
        val service = Robolectric.buildService(RunConfigService::class.java).create().get()
        val telephony = app.getSystemService(TelephonyManager::class.java)
        // The service is passed in as the handler whose onCallStarted ends the call.
        val monitor = CallStateMonitor(service, telephony)
        monitor.startListening()
        // The flags and the counter are checked straight after each setCallState, so the monitor
        // must react before the call returns.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100")
        assertTrue(monitor.ringing)
        assertTrue(monitor.callActive)
        assertEquals(1, EndCallShadow.ended)
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null)
        assertFalse(monitor.ringing || monitor.callActive)
        monitor.stopListening()
        // After stopListening this ring goes unseen, so the count stays at 1.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550101")
        assertEquals(1, EndCallShadow.ended)
    }
}
