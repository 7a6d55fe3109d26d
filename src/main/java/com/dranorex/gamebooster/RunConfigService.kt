/*
 * Keeps a game's chosen device settings in effect while a foreground service runs, then puts the
 * earlier values back. Each start command saves the current WiFi state, brightness mode and level,
 * and ring and media volumes. It then applies every part of the cached config for the given
 * package whose switch is on. A self-reposting task scans memory every three minutes, and the
 * listener callbacks start a clean and show a toast. A start with the stop extra, or destroying
 * the service, restores the saved values, removes the overlay if it was added and resets the
 * interruption filter; onCreate must run first, since it builds the handler, booster, overlay view
 * and window parameters the later calls use.
 */
package com.dranorex.gamebooster

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import app.call.monitor.CallStateMonitor
import app.ui.NotificationHelper
import lib.ramboost.core.booster.RamBooster
import listeners.MemoryListener
import listeners.ProcessListListener
import memory.ProcessInfo
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.model.GameConfig

/**
 * Applies a game's configured settings (WiFi, brightness, volumes, colour overlay,
 * RAM boost, call blocking) while it runs and restores the previous values afterwards.
 */
class RunConfigService : Service(), MemoryListener, ProcessListListener {

    private var handler: Handler? = null
    private lateinit var ramBooster: RamBooster
    private var currentConfig: GameConfig? = null
    /**
     * 180,000 ms is three minutes, the delay boostTask waits before it reposts itself.
     */
    private val refreshIntervalMs = 180_000

    private var overlayView: ColorOverlayView? = null
    /**
     * This is set only after addView succeeds, so removeView in restoreSettings and onDestroy is
     * called only for a view that is attached.
     */
    private var overlayShown = false
    private lateinit var windowManager: WindowManager
    private lateinit var layoutParams: WindowManager.LayoutParams

    /**
     * This is created only by startCallListener, which runs on releases below M; elsewhere it
     * stays null, and the stopListening call in restoreSettings is skipped.
     */
    private var callMonitor: CallStateMonitor? = null

    // Values saved before a game config is applied, restored afterwards
    private var wifiEnable = false
    private var brightMode = 0
    /**
     * If the read in onStartCommand fails, this keeps its previous value, which is 0 before the
     * first successful read.
     */
    private var curBrightnessValue = 0
    private var currentRingtoneVolume = 0
    private var currentMediaVolume = 0

    /**
     * The finally block reposts the task even when the scan throws, so the cycle ends only when
     * stopBooster removes the pending post. The listeners are registered again only when
     * RamBooster reports none.
     */
    private val boostTask = object : Runnable {
        override fun run() {
            try {
                Log.d("RAMBOOT", "START")
                if (RamBooster.getProcessListListener() == null) ramBooster.setProcessListListener(this@RunConfigService)
                if (RamBooster.getMemoryListener() == null) ramBooster.setMemoryListener(this@RunConfigService)
                ramBooster.startScan(true)
            } finally {
                handler?.postDelayed(this, refreshIntervalMs.toLong())
            }
        }
    }

    /**
     * The memory figures are not used; each report only produces the toast.
     */
    override fun onMemoryUsage(freeRam: Long, totalRam: Long) {
        // Toasts need a Looper thread; posting to the main looper keeps this working whichever
        // thread calls onMemoryUsage.
        Handler(Looper.getMainLooper()).post { showOptimizedToast() }
    }

    override fun onLowMemory() {}

    /**
     * Whenever the booster delivers a process list, a clean starts at once, and the list itself is
     * ignored.
     */
    override fun onProcessesUpdated(freeRam: Long, totalRam: Long, processes: MutableList<ProcessInfo>?) {
        ramBooster.startClean()
    }

    private fun showOptimizedToast() {
        Toast.makeText(applicationContext, getString(R.string.game_optimized), Toast.LENGTH_SHORT).show()
    }

    /**
     * startBooster runs the first pass on the calling thread, and that pass posts the later ones.
     * stopBooster cancels only pending posts, not a pass already running.
     */
    private fun startBooster() { boostTask.run() }
    private fun stopBooster() { handler?.removeCallbacks(boostTask) }

    /**
     * This is the call-blocking fallback for releases without interruption filters. Any failure is
     * printed and ignored, leaving callMonitor as it was.
     */
    private fun startCallListener() {
        try {
            val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            callMonitor = CallStateMonitor(this, telephonyManager)
            callMonitor!!.startListening()
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * The fallback 0 is also what restoreSettings writes back when the mode could not be read.
     */
    private fun getBrightnessMode(): Int {
        return try {
            Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
        } catch (e: Exception) {
            Log.d("tag", e.toString())
            0
        }
    }

    /**
     * Writing to Settings.System needs the write-settings permission; without it the call throws,
     * and the caller's try block catches it.
     */
    private fun setBrightness(value: Int) {
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, value)
    }

    private fun setBrightnessMode(mode: Int) {
        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode)
    }

    private fun setWifiEnabled(enabled: Boolean) {
        val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        wifiManager.setWifiEnabled(enabled)
    }

    private fun setMediaVolume(volume: Int) {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // FLAG_SHOW_UI shows the system volume panel each time a volume is applied or restored.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI)
    }

    private fun setRingtoneVolume(volume: Int) {
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, AudioManager.FLAG_SHOW_UI)
    }

    /**
     * The first five settings share the outer try, so an exception in any of them skips every
     * setting after it. RAM boost and call blocking each have their own try, so a failure in one
     * does not stop the other.
     */
    private fun applyGameConfig(config: GameConfig) {
        try {
            if (config.mWifi?.switchOn!!) {
                // A value of 1 turns WiFi on, and any other value, such as 0 or 2, turns it off.
                if (config.mWifi?.value == 1) {
                    setWifiEnabled(true)
                } else {
                    setWifiEnabled(false)
                }
            }
            if (config.brightness?.switchOn!!) {
                // Automatic mode is switched off first; otherwise the system would keep adjusting
                // the level written on the next line.
                setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                setBrightness(config.brightness?.value!!)
            }
            if (config.ringtoneVolume?.switchOn!!) {
                setRingtoneVolume(config.ringtoneVolume?.value!!)
            }
            if (config.mediaVolume?.switchOn!!) {
                setMediaVolume(config.mediaVolume?.value!!)
            }
            if (config.overlay?.switchOn!!) {
                try {
                    // The colour is set before addView, so the first draw already uses it.
                    overlayView?.setColor(config.overlay?.data!!)
                    windowManager.addView(overlayView, layoutParams)
                    overlayShown = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            // RAM boost
            try {
                if (config.ramBoost?.switchOn == true) {
                    // Removing any pending pass before starting a new one keeps a single boost
                    // cycle when a second game's config is applied.
                    stopBooster()
                    startBooster()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // DND / call filter
            try {
                if (config.configRejectCall?.switchOn == true) {
                    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    // From M onward priority-only mode blocks calls; below M the call monitor is
                    // used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
                    } else {
                        startCallListener()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * This mirrors applyGameConfig: each setting whose switch is on gets back the value saved in
     * onStartCommand, and the order and the outer try are the same.
     */
    private fun restoreSettings() {
        try {
            if (currentConfig?.mWifi?.switchOn!!) {
                setWifiEnabled(wifiEnable)
            }
            if (currentConfig?.brightness?.switchOn!!) {
                setBrightnessMode(brightMode)
                setBrightness(curBrightnessValue)
            }
            if (currentConfig?.ringtoneVolume?.switchOn!!) {
                setRingtoneVolume(currentRingtoneVolume)
            }
            if (currentConfig?.mediaVolume?.switchOn!!) {
                setMediaVolume(currentMediaVolume)
            }
            if (currentConfig?.overlay?.switchOn!! && overlayShown) {
                (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(overlayView)
                overlayShown = false
            }
            if (currentConfig?.configRejectCall?.switchOn!!) {
                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                }
            }
            // This runs whatever the call-blocking switch says, and the safe call makes it do
            // nothing when no monitor was created.
            callMonitor?.stopListening()
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private val binder = LocalBinder()

    /**
     * The binder has no methods, so binding only gives clients a connection and nothing to call.
     */
    inner class LocalBinder : Binder()

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        // A Handler with no argument uses the looper of the thread running onCreate, so boost
        // passes are posted to the main thread.
        handler = Handler()
        ramBooster = RamBooster(this)
        ramBooster.setProcessListListener(this)
        ramBooster.setMemoryListener(this)

        overlayView = ColorOverlayView(this)
        // TYPE_APPLICATION_OVERLAY is needed from O onward; earlier releases use TYPE_TOAST.
        val overlayType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_TOAST
        // The overlay takes no focus and no touches, so the game keeps its input while the tint is
        // drawn.
        val flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            overlayType, flags, PixelFormat.TRANSLUCENT
        )
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        super.onCreate()
    }

    override fun onDestroy() {
        // Restoring comes first, while currentConfig still describes what was applied.
        restoreSettings()
        super.onDestroy()
        if (overlayShown) {
            (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(overlayView)
            overlayView = null
        }
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // This is the same id that startForeground uses, so it removes the service's own
        // notification.
        nm.cancel(9398)

        stopBooster()
        // Passing true removes the foreground notification as well.
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            intent?.let {
                // A missing extra counts as false, so a plain start applies a config and only an
                // explicit true stops the service.
                if (!it.getBooleanExtra("stop_config_running", false)) {
                    if (currentConfig != null) {
                        // The previous game's settings and boost cycle are undone first, so the
                        // values saved below are the pre-game ones rather than the previous config's.
                        restoreSettings()
                        stopBooster()
                    }
                    // A missing package extra becomes an empty key. If no config is found, nothing
                    // is saved or applied, but the service still goes foreground.
                    val gamePk = it.getStringExtra("game_pk") ?: ""
                    val config = ListConfigCache.getInstance().getGameConfig(gamePk)
                    if (config != null) {
                        val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
                        wifiEnable = wifiManager.isWifiEnabled
                        brightMode = getBrightnessMode()
                        try {
                            curBrightnessValue = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                        currentRingtoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
                        currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                        Log.e("wifiEnable", wifiEnable.toString())
                        Log.e("mBrightMode", brightMode.toString())
                        Log.e("curBrightnessValue", curBrightnessValue.toString())
                        Log.e("currentRingtoneVolume", currentRingtoneVolume.toString())
                        Log.e("currentMediaVolume", currentMediaVolume.toString())
                        // currentConfig is set before applying, so restoreSettings can undo a
                        // config even if applying it fails partway.
                        currentConfig = config
                        applyGameConfig(config)
                    }
                } else {
                    restoreSettings()
                    stopSelf()
                }
                // This runs on both branches, including right after stopSelf on the stop path.
                startForeground(
                    9398,
                    NotificationHelper.buildConfigNotification(
                        this@RunConfigService,
                        getString(R.string.game_booster_mode),
                        getString(R.string.service_running)
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            restoreSettings()
            stopSelf()
        }
        // Service's default result asks the system to restart the service if it is killed, and it
        // is then started again with a null intent.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The view fills its whole canvas with the colour string. Color.parseColor accepts forms like
     * "#RRGGBB" or "#AARRGGBB" and throws on anything else, including the empty initial value; for
     * example, "#80000000" draws black at half opacity.
     */
    inner class ColorOverlayView(context: Context) : View(context) {

        private var color: String = ""
        val paint = Paint()
        init { paint.textSize = 100f; paint.setARGB(200, 10, 10, 10) }

        fun setColor(mColor: String) { color = mColor }
        override fun onAttachedToWindow() { super.onAttachedToWindow() }
        override fun onDetachedFromWindow() { super.onDetachedFromWindow() }
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawColor(Color.parseColor(color))
        }
    }
}
