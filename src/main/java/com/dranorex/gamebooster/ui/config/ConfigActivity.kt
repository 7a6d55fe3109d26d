/*
 * Lets the user edit one game's boost configuration (wifi mode, brightness, ringtone and media
 * volume, a colour overlay, RAM boost and call rejection or do-not-disturb), then save it to the
 * shared ListConfigCache under the package name passed in the launching intent. onCreate loads or
 * builds a GameConfig and keeps each FeatureConfig in its own field, wires every widget to a
 * handler in the companion object, and calls applyConfig last. The handlers ask for system
 * permissions through dialogs, and onActivityResult reads the outcome back. saveSettings copies
 * widget state into those same FeatureConfig objects and stores them, both from Save or Preview
 * and again in onDestroy.
 */
package com.dranorex.gamebooster.ui.config

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.RunConfigService
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.model.FeatureConfig
import com.dranorex.gamebooster.data.model.GameConfig
import com.gun0912.tedpermission.TedPermissionResult
import com.gun0912.tedpermission.rx2.TedPermission

import app.Analytics
import app.purchase.PurchaseManager

import kotlinx.android.synthetic.main.activity_config.*

import java.util.ArrayList

/**
 * The FeatureConfig fields below point at the same objects held inside gameConfig, so changing a
 * field also changes gameConfig; the reassignments in saveSettings put back the same object.
 */
class ConfigActivity : AppCompatActivity() {
    lateinit var tbActivityConfig: Toolbar
    /**
     * Filled in onCreate from the "game_pk" extra, with an empty string when the extra is absent,
     * and used both as the cache key and as the "game" analytics parameter.
     */
    private lateinit var pkGame: String
    /**
     * Either the config found in the cache for pkGame or a new one built in onCreate; it stays
     * non-null for the rest of the activity, which saveSettings relies on with its !!.
     */
    private var gameConfig: GameConfig? = null
    private var wifiConfig : FeatureConfig? = null
    private var brightnessConfig : FeatureConfig? = null
    private var ringtoneConfig : FeatureConfig? = null
    private var mediaConfig : FeatureConfig? = null
    private var overlayConfig : FeatureConfig? = null
    private var ramBoostConfig : FeatureConfig? = null
    private var rejectCallConfig : FeatureConfig? = null

    /**
     * Stays null until the load callback delivers an ad, and is set back to null if loading fails;
     * onSaveClicked shows it only when it is non-null.
     */
    var interstitialAd : InterstitialAd? = null

    // Request codes: 1 = write settings, 2 = draw overlays, 3 = notification policy access
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // If access was granted, the seek bar is shown and starts from the current system
            // brightness. If access was refused, unchecking the switch runs the brightness
            // listener, which turns the feature off. saveSettings reads the switch itself, so the
            // final state comes from the switch in either case.
            1 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //coit lai quyen
                swBrightness.isChecked = Settings.System.canWrite(this)
                if (swBrightness.isChecked) {
                    sbBrightness.visibility = View.VISIBLE
                    val currentLevel = Settings.System.getInt(this.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                    sbBrightness.progress = currentLevel
                }
            }
            // The color row is shown only once overlay permission is really held; otherwise
            // unchecking the switch runs the overlay listener, which hides the row and turns the
            // feature off.
            2 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                swOverlay.isChecked = Settings.canDrawOverlays(this)
                if (swOverlay.isChecked) {
                    highlightSelectedColor()
                }
            }
            // The switch and rejectCallConfig are set directly from whether notification policy
            // access is granted; below API 23 this branch does nothing.
            3 -> {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (notificationManager.isNotificationPolicyAccessGranted) {
                        swRejectCall.isChecked = true
                        rejectCallConfig?.switchOn = true
                    }else{
                        swRejectCall.isChecked = false
                        rejectCallConfig?.switchOn = false
                    }
                }
            }
        }
    }

    /**
     * The activity finishes through super, so onDestroy runs next and saves the settings; the
     * analytics event is only logged here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val bundle = Bundle()
        bundle.putString("game", pkGame)
        Analytics.getInstance().logEvent("BACK_CONFIG", bundle)
    }
    /**
     * The order matters: views and listeners are set up first and applyConfig runs last. Because
     * of that, restoring a saved state fires the switch listeners, and applyConfig then writes the
     * saved seek bar values over whatever the listeners put there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config)
        tbActivityConfig = findViewById(R.id.tbActivityConfig)
        setSupportActionBar(tbActivityConfig)
        // The order of the six color views does not matter; selectColor finds the chosen one by
        // view id.
        colorViews.add(findViewById(R.id.ivColor1))
        colorViews.add(findViewById(R.id.ivColor2))
        colorViews.add(findViewById(R.id.ivColor3))
        colorViews.add(findViewById(R.id.ivColor4))
        colorViews.add(findViewById(R.id.ivColor5))
        colorViews.add(findViewById(R.id.ivColor6))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra gives an empty key, so every launch without a package name reads and
        // writes the same cache entry.
        pkGame = intent.getStringExtra("game_pk") ?: ""
        val gameName = intent.getStringExtra("game_title")
        supportActionBar?.title = gameName

        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // The volume seek bars use the stream's own index range, so a saved progress value is a
        // volume index for that stream.
        sbRingtone.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
        sbMedia.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        val adRequest = AdRequest.Builder()
            .build()
        // Loading happens in the background; the callback only stores or clears the ad reference
        // and shows nothing.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
            object: InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }
            })

        // The overlay switch can be used only after a successful purchase; setSwitchesEnabled
        // applies the same rule again.
        val ipaSuccess = PurchaseManager.instance.isIpaSuccess(this)
        swOverlay.isEnabled = ipaSuccess

        val cache = ListConfigCache.getInstance()
        val savedConfig = cache.getGameConfig(pkGame)
        // A game with no saved entry starts with the master switch on and a new FeatureConfig for
        // each of the seven features.
        if (savedConfig == null) {
            gameConfig = GameConfig()
            gameConfig?.mSwitchAll = true
            gameConfig?.mWifi= FeatureConfig()
            gameConfig?.brightness = FeatureConfig()
            gameConfig?.ringtoneVolume = FeatureConfig()
            gameConfig?.mediaVolume = FeatureConfig()
            gameConfig?.overlay = FeatureConfig()
            gameConfig?.ramBoost = FeatureConfig()
            gameConfig?.configRejectCall = FeatureConfig()
        } else {
            gameConfig = savedConfig
        }
        // Only ramBoost and configRejectCall are filled in when missing. For the other five
        // features applyConfig dereferences the value with !!, so a null there ends applyConfig
        // early.
        wifiConfig = gameConfig?.mWifi
        brightnessConfig = gameConfig?.brightness
        ringtoneConfig = gameConfig?.ringtoneVolume
        mediaConfig = gameConfig?.mediaVolume
        overlayConfig = gameConfig?.overlay
        // A saved config that has no ramBoost entry gets a new one here, so ramBoostConfig is not
        // null in the handlers and in saveSettings.
        if (gameConfig?.ramBoost == null) {
            gameConfig?.ramBoost = FeatureConfig()
        }
        ramBoostConfig = gameConfig?.ramBoost

        if (gameConfig?.configRejectCall == null) {
            gameConfig?.configRejectCall = FeatureConfig()
        }
        rejectCallConfig = gameConfig?.configRejectCall
        // Each lambda passes this activity to a companion-object handler; the companion can reach
        // the activity's private fields through that parameter.
        swOverlay.setOnCheckedChangeListener { button, isChecked ->
            onOverlaySwitchChanged(this, button, isChecked)
        }
        swBoostRam.setOnCheckedChangeListener { button, isChecked ->
            onBoostRamSwitchChanged(this, button, isChecked)
        }
        swBrightness.setOnCheckedChangeListener { button, isChecked ->
            onBrightnessSwitchChanged(this,button, isChecked)
        }
        swRingtone.setOnCheckedChangeListener { button, isChecked ->
            onRingtoneSwitchChanged(this, button, isChecked)
        }
        swMedia.setOnCheckedChangeListener { button, isChecked ->
            onMediaSwitchChanged(this, button, isChecked)
        }
        // On API 23 and above the reject-call row is labelled and handled as do-not-disturb
        // access; older versions use phone permissions instead (see onRejectCallSwitchChanged).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tvAutoRejectCall?.text = getString(R.string.do_not_disturb)
            imageView12?.setImageResource(R.drawable.ic_do_not_disturb)
        } else {
            tvAutoRejectCall?.text = getString(R.string.auto_reject_call)
            imageView12?.setImageResource(R.drawable.ic_auto_reject_call)
        }
        swRejectCall.setOnCheckedChangeListener { button, isChecked ->
            onRejectCallSwitchChanged(this, button, isChecked)
        }

        btnSave.setOnClickListener { view: View ->
            onSaveClicked(this, view)
        }
        swTurnonConfig.setOnCheckedChangeListener { button, isChecked ->
            onTurnOnConfigChanged(this, button, isChecked)
        }
        ivColor1.setOnClickListener{view:View ->
            onColor1Clicked(this, view)
        }
        ivColor2.setOnClickListener { view: View ->
            onColor2Clicked(this, view)
        }
        ivColor3.setOnClickListener { view: View ->
            onColor3Clicked(this, view)
        }
        ivColor4.setOnClickListener { view: View ->
            onColor4Clicked(this, view)
        }
        ivColor5.setOnClickListener { view: View ->
            onColor5Clicked(this, view)
        }
        ivColor6.setOnClickListener { view: View ->
            onColor6Clicked(this, view)
        }
        btnPreview.setOnClickListener { view: View ->
            onPreviewClicked(this, view)
        }
        // gameConfig was assigned above on both branches, so let always runs here; it runs after
        // the listeners exist, so restored switch states go through their handlers.
        gameConfig?.let { applyConfig(it) }
    }


    /**
     * Reads every widget into the FeatureConfig objects and stores the whole GameConfig in the
     * cache. It is called from Save, from Preview (so the cache holds what is on screen before the
     * service starts) and from onDestroy.
     */
    fun saveSettings() {
        gameConfig?.mSwitchAll = swTurnonConfig.isChecked
        // Spinner position maps to the stored pair: 0 gives off with value 0, 1 gives on with
        // value 1, and any other position gives on with value 2. applyConfig restores the spinner
        // by using value directly as the position.
        if (spnWifi.selectedItemPosition == 0) {
            wifiConfig?.switchOn = false
            wifiConfig?.value = 0
        } else if (spnWifi.selectedItemPosition == 1) {
            wifiConfig?.switchOn = true
            wifiConfig?.value = 1
        } else {
            wifiConfig?.switchOn = true
            wifiConfig?.value = 2
        }
        gameConfig?.mWifi = wifiConfig


        brightnessConfig?.switchOn = swBrightness.isChecked
        brightnessConfig?.value = sbBrightness.progress
        gameConfig?.brightness = brightnessConfig


        ringtoneConfig?.switchOn = swRingtone.isChecked
        ringtoneConfig?.value = sbRingtone.progress
        gameConfig?.ringtoneVolume = ringtoneConfig


        mediaConfig?.switchOn = swMedia.isChecked
        mediaConfig?.value =sbMedia.progress
        gameConfig?.mediaVolume = mediaConfig


        // value is always stored as 1 for the overlay; the chosen color string goes in data and is
        // read back by applyConfig.
        overlayConfig?.switchOn = swOverlay.isChecked
        overlayConfig?.value = 1
        overlayConfig?.data = selectedColor
        gameConfig?.overlay = overlayConfig


        ramBoostConfig?.switchOn = swBoostRam.isChecked
        gameConfig?.ramBoost = ramBoostConfig

        rejectCallConfig?.switchOn = swRejectCall.isChecked
        gameConfig?.configRejectCall = rejectCallConfig
        val cache = ListConfigCache.getInstance()
        // The !! holds because onCreate always assigns gameConfig; the entry is stored under
        // pkGame, replacing any earlier one.
        cache.addGameConfig(pkGame, gameConfig!!)
    }

    /**
     * Only the brightness, ringtone, media and overlay switches follow the master switch; wifi,
     * RAM boost and reject call stay usable. The overlay switch also needs a successful purchase,
     * so with no purchase it stays disabled even when isEnabled is true.
     */
    fun setSwitchesEnabled(isEnabled: Boolean) {
        swBrightness.isEnabled = isEnabled
        swRingtone.isEnabled = isEnabled
        swMedia.isEnabled = isEnabled
        swOverlay.isEnabled = isEnabled && PurchaseManager.instance.isIpaSuccess(this)
    }

    /**
     * Settings are saved on every destroy, including Back, the Up button and finish after Save, so
     * leaving the screen keeps the edits without pressing Save.
     */
    override fun onDestroy() {
        super.onDestroy()
        saveSettings()
        Toast.makeText(this, getString(R.string.config_save_success), Toast.LENGTH_SHORT).show()
    }

    /**
     * Up logs the same BACK_CONFIG event as the back key and finishes, which leads to onDestroy
     * and a save.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val bundle = Bundle()
            bundle.putString("game", pkGame)
            Analytics.getInstance().logEvent("BACK_CONFIG", bundle)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A running preview is stopped whenever the screen leaves the foreground, and the button label
     * and flag are reset so that the next tap starts it again.
     */
    override fun onPause() {
        super.onPause()
        if (isPreviewing) {
            btnPreview.text = getString(R.string.preview)
            stopService(Intent(this, RunConfigService::class.java))
            isPreviewing = false
        }
    }

    /**
     * Pushes the stored values into the widgets. The fields used are the ones set in onCreate, not
     * the parameter's features. Any exception, such as a null value meeting !!, stops the
     * remaining steps and is only printed, so the widgets after it keep their layout defaults.
     */
    fun applyConfig(gameConfig: GameConfig) {
        try {
            swTurnonConfig.isChecked = gameConfig.mSwitchAll
            setSwitchesEnabled(gameConfig.mSwitchAll)
            // The stored value is used directly as the spinner position: 0, 1 or 2, as written by
            // saveSettings.
            spnWifi.setSelection(wifiConfig?.value!!)
            // Checking the switch runs the brightness listener only if the state really changes.
            // The listener may fill the seek bar from the system brightness or open the permission
            // dialog, and the next line then sets the saved level.
            swBrightness.isChecked = brightnessConfig?.switchOn!!
            sbBrightness.progress = brightnessConfig?.value!!
            swRingtone.isChecked = ringtoneConfig?.switchOn!!
            sbRingtone.progress = ringtoneConfig?.value!!
            swMedia.isChecked = mediaConfig?.switchOn!!
            sbMedia.progress = mediaConfig?.value!!
            swBoostRam.isChecked = ramBoostConfig?.switchOn!!
            // An empty or missing saved color keeps the default in selectedColor, which
            // highlightSelectedColor sends to its last branch.
            if (overlayConfig?.data?.isNotEmpty() == true) selectedColor = overlayConfig?.data!!
            // The color row is shown or hidden before the overlay switch is set, so the switch
            // listener that may fire next sees selectedColor already restored.
            if (overlayConfig?.switchOn!!) {
                highlightSelectedColor()
            } else {
                grColors.visibility = View.GONE
            }
            swOverlay.isChecked = overlayConfig?.switchOn!!
            swRejectCall.isChecked = rejectCallConfig?.switchOn!!
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Starts as a value that matches none of the five named cases in highlightSelectedColor, so it
     * marks the sixth color view until the user picks a color or a saved one is loaded.
     */
    private var selectedColor = "#1af7f2d1"
    private var isPreviewing = false
    /**
     * Filled once in onCreate with the six color views; selectColor walks this list to keep
     * exactly one view selected.
     */
    private var colorViews = ArrayList<View>()

    /**
     * The comparison is an exact, case-sensitive string match against the strings the first five
     * color handlers pass in. Every other string, including the sixth handler's and the default,
     * selects ivColor6. Only one view is marked and the others are not cleared here.
     */
    fun highlightSelectedColor() {
        grColors.visibility = View.VISIBLE
        when(selectedColor){
            "#1AFFB848"->{ivColor1.isSelected=true}
            "#1AFF7489"->{ivColor2.isSelected=true}
            "#1AFCF45C"->{ivColor3.isSelected=true}
            "#1A27ae60"->{ivColor4.isSelected=true}
            "#1A2980b9"->{ivColor5.isSelected=true}
            else->{ivColor6.isSelected=true}
        }
    }

    /**
     * Sets the selection by id across all six views, so earlier marks are cleared. A running
     * preview is stopped because it was started with the old color saved in the cache.
     */
    fun selectColor(viewId: Int, color: String) {
        selectedColor = color
        for (view in colorViews) {
            view.isSelected = view.id == viewId
        }
        // Stopping is done even when no preview runs; isPreviewing is reset either way so the
        // Preview button starts from a clean state.
        btnPreview.text = getString(R.string.preview)
        stopService(Intent(this, RunConfigService::class.java))
        isPreviewing = false
    }

    /**
     * The handlers here get the activity as an explicit parameter and change its private fields
     * and views through it.
     */
    companion object {
        //Bright
        private fun onBrightnessSwitchChanged(context: ConfigActivity, buttonView: CompoundButton, isChecked: Boolean) {
            // Below API 23 no write-settings check is made and the feature is turned on at once.
            // From API 23 on, it is turned on only when write access already exists; otherwise a
            // dialog offers the system settings screen with request code 1.
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(context)) {
                        val bundle = Bundle()
                        Analytics.getInstance().logEvent("BRIGHT_SETTING", bundle)
                        context.brightnessConfig?.switchOn = true
                        context.sbBrightness.visibility = View.VISIBLE
                        val currentLevel = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                        context.sbBrightness.progress = currentLevel
                    } else {
                        val bundle = Bundle()
                        Analytics.getInstance().logEvent("BRIGHT_TURN_ON", bundle)
                        // Not cancelable, so the user must pick one of the two buttons. "Continue"
                        // leaves the switch checked and onActivityResult fixes it later, while
                        // "Not now" unchecks it, which runs this handler again with false.
                        val dialog = MaterialDialog(context)
                            .title(R.string.title_modify_system)
                            .cancelable(false)
                            .message(R.string.content_modify_system)
                            .positiveButton(R.string.continue_comfirm) {
                                // The package URI opens the write-settings page for this app, not
                                // the general list.
                                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                intent.data = Uri.parse("package:" + context.packageName)
                                context.startActivityForResult(intent, 1)
                                val bundle1 = Bundle()
                                Analytics.getInstance().logEvent("BRIGHT_TURN_CONTINUE", bundle1)
                            }
                            .negativeButton(R.string.not_now) {
                                context.swBrightness.isChecked = false
                                context.brightnessConfig?.switchOn = false
                                val bundle1 = Bundle()
                                Analytics.getInstance().logEvent("BRIGHT_TURN_CANCEL", bundle1)
                            }
                        dialog.show()
                    }
                } else {
                    val bundle = Bundle()
                    Analytics.getInstance().logEvent("BRIGHT_SETTING", bundle)
                    context.brightnessConfig?.switchOn = true
                    context.sbBrightness.visibility = View.VISIBLE
                    val currentLevel = Settings.System.getInt(
                        context.contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS
                    )
                    context.sbBrightness.progress= currentLevel
                }
            } else {
                // Turning off does not hide the brightness seek bar; only switchOn changes.
                context.brightnessConfig?.switchOn = false
            }
        }
        /**
         * These handlers only show the seek bar with the live volume, or hide it. switchOn is not
         * set here, because saveSettings copies it from the switch.
         */
        private fun onMediaSwitchChanged(context: ConfigActivity, buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                val bundle = Bundle()
                Analytics.getInstance().logEvent("MEDIA_SETTING", bundle)
                context.sbMedia.visibility = View.VISIBLE
                val audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                context.sbMedia.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            } else {
                context.sbMedia.visibility = View.GONE
            }
        }
        //Tone
        private fun onRingtoneSwitchChanged(context: ConfigActivity, buttonView: CompoundButton, isChecked: Boolean) {
            // For example, a ring volume of 5 becomes progress 5, which fits because onCreate set
            // the maximum to the stream's own maximum.
            if (isChecked) {
                val bundle = Bundle()
                Analytics.getInstance().logEvent("RINGTUNE_SETTING", bundle)
                context.sbRingtone.visibility = View.VISIBLE
                val audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                context.sbRingtone.progress = audioManager.getStreamVolume(AudioManager.STREAM_RING)

            } else {
                context.sbRingtone.visibility = View.GONE
            }
        }
        //Auto Boost Ram
        private fun onBoostRamSwitchChanged(context: ConfigActivity, buttonView: CompoundButton, isChecked: Boolean) {
            // Only logs the event and mirrors the state into ramBoostConfig; nothing is requested
            // from the system.
            if (isChecked) {
                val bundle = Bundle()
                Analytics.getInstance().logEvent("BOOSTRAM_TURN_ON", bundle)
            } else {
                val bundle = Bundle()
                Analytics.getInstance().logEvent("BOOSTRAM_TURN_OFF", bundle)
            }
            context.ramBoostConfig?.switchOn = isChecked
        }
        //Auto Reject Call
        private fun onRejectCallSwitchChanged(context: ConfigActivity, buttonView: CompoundButton, isChecked: Boolean) {
            // Unchecking does nothing here; saveSettings reads the switch. On API 23 and above
            // with access already granted, the switch simply stays checked.
            if (isChecked) {

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // "Continue" opens the policy-access settings with request code 3, and the
                    // switch stays checked until onActivityResult sets it from the real grant
                    // state.
                    if (!notificationManager.isNotificationPolicyAccessGranted) {
                        val dialog = MaterialDialog(context)
                            .title(R.string.title_modify_donot_system)
                            .cancelable(false)
                            .message(R.string.content_modify_donot_system)
                            .positiveButton(R.string.continue_comfirm) {
                                val intent =
                                    Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                                context.startActivityForResult(intent, 3)
                                val bundle1 = Bundle()
                                bundle1.putBoolean("turn_one", isChecked)
                                Analytics.getInstance().logEvent("DO_NOT_DISTURB", bundle1)
                            }
                            .negativeButton(R.string.not_now) {
                                // Unchecking runs this handler again with false, which does
                                // nothing further.
                                context.swRejectCall.isChecked = false
                                context.rejectCallConfig?.switchOn = false
                                val bundle1 = Bundle()
                                Analytics.getInstance().logEvent("DO_NOT_DISTURB_CANCEL", bundle1)
                            }
                        dialog.show()
                    }
                } else {
                    // Below API 23 the feature needs READ_PHONE_STATE and CALL_PHONE. The result
                    // arrives later in onReadPhoneStatePermission, and an error goes to
                    // onPermissionError, which leaves the switch as it is.
                    val bundle = Bundle()
                    bundle.putBoolean("turn_one", isChecked)
                    Analytics.getInstance().logEvent("REJECT_CALL_SETTING", bundle)

                    // The request shows the rationale and permission prompts and emits one result
                    // to the subscriber.
                    TedPermission.create()
                        .setRationaleTitle(R.string.readphonestate_title)
                        .setRationaleMessage(R.string.readphonestate_message)
                        .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                        .request()
                        .subscribe({permissionResult -> onReadPhoneStatePermission(context,permissionResult)}) { throwable -> onPermissionError(throwable) }
                }
            }
        }
        /**
         * The parameter named swOverlay is the switch that fired, so unchecking it from the dialog
         * also runs this handler again with false. The switch is only enabled after a purchase, so
         * this handler runs from a user tap only for buyers, though applyConfig can also trigger
         * it when restoring a state.
         */
        private fun onOverlaySwitchChanged(context: ConfigActivity, swOverlay: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                val bundle = Bundle()
                Analytics.getInstance().logEvent("TurnOn_ProtectEYE", bundle)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without overlay permission, switchOn is not set here. "Continue" goes to the
                    // overlay settings with request code 2, and onActivityResult then checks the
                    // permission and shows the colors or unchecks the switch.
                    if (!Settings.canDrawOverlays(context)) {
                        val dialog = MaterialDialog(context)
                            .title(R.string.display_over_other_apps)
                            .cancelable(false)
                            .message(R.string.content_modify_night_mode)
                            .positiveButton(R.string.continue_comfirm) {
                                val intent = Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.packageName)
                                )
                                val bundle1 = Bundle()
                                Analytics.getInstance().logEvent("ProtectEYE_CONTINUE", bundle1)
                                context.startActivityForResult(intent, 2)
                            }
                            .negativeButton(R.string.not_now) {
                                // Unchecking runs this handler again with false, which hides the
                                // color row.
                                swOverlay.isChecked = false
                                context.overlayConfig?.switchOn = false
                                val bundle1 = Bundle()
                                Analytics.getInstance().logEvent("ProtectEYE_CANCEL", bundle1)
                            }
                        dialog.show()
                    } else {
                        val bundle1 = Bundle()
                        Analytics.getInstance().logEvent("ProtectEYE_CHECK_COLOR", bundle1)
                        context.overlayConfig?.switchOn = true
                        context.highlightSelectedColor()
                    }
                } else {
                    val bundle1 = Bundle()
                    Analytics.getInstance().logEvent("ProtectEYE_CHECK_COLOR", bundle1)
                    context.overlayConfig?.switchOn = true
                    context.highlightSelectedColor()
                }
            }else{
                // Hides the color row but keeps selectedColor, so checking the switch again
                // highlights the same color.
                context.overlayConfig?.switchOn = false
                context.grColors.visibility = View.GONE
            }

        }

        /**
         * The switch and the config are set together. When the switch is already checked, setting
         * it again changes nothing and the listener does not fire again.
         */
        private fun onReadPhoneStatePermission(context: ConfigActivity, permissionResult: TedPermissionResult) {
            if (permissionResult.isGranted) {
                //succeed
                context.swRejectCall.isChecked = true
                context.rejectCallConfig?.switchOn = true
            } else {
                //failed
                context.swRejectCall.isChecked = false
                context.rejectCallConfig?.switchOn = false
            }
        }
        /**
         * A failed request is only printed; the switch stays checked and saveSettings stores it as
         * on.
         */
        private fun onPermissionError(throwable: Throwable?) {
            //occur error
            if (throwable != null) {
                throwable.printStackTrace()
            }

        }

        /**
         * Works as a toggle using isPreviewing. It does nothing while the master switch is off, so
         * a preview can't start with the whole config disabled.
         */
        private fun onPreviewClicked(context: ConfigActivity, view: View) {
            val bundle = Bundle()
            bundle.putString("game", context.pkGame)
            Analytics.getInstance().logEvent("PREVIEW_CONFIG", bundle)
            if (context.swTurnonConfig.isChecked) {
                if (!context.isPreviewing) {
                    // Saving first stores the current screen state in the cache before the service
                    // is started with the same game package name.
                    context.saveSettings()
                    val runIntent = Intent(context, RunConfigService::class.java)
                    runIntent.putExtra("game_pk", context.pkGame)
                    // From API 26 on, a background start must use startForegroundService; older
                    // versions use a plain startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, runIntent)
                    } else {
                        context.startService(runIntent)
                    }
                    context.btnPreview.text = context.getString(R.string.stop_preview)
                    context.isPreviewing = true
                } else {
                    context.btnPreview.text = context.getString(R.string.preview)
                    val stopIntent = Intent(context, RunConfigService::class.java)
                    context.stopService(stopIntent)
                    context.isPreviewing = false
                }
            }
        }

        /**
         * Each color handler passes its own view id and color string to selectColor; the strings
         * for colors 1 to 5 must match highlightSelectedColor exactly for a saved color to be
         * shown again.
         */
        private fun onColor6Clicked(context: ConfigActivity, view: View) {
            context.selectColor(R.id.ivColor6, "#1A2c3e50")
        }

        private fun onColor5Clicked(context: ConfigActivity, view: View) {
            context.selectColor(R.id.ivColor5, "#1A2980b9")
        }

        private fun onColor4Clicked(context: ConfigActivity,view: View) {
            context.selectColor(R.id.ivColor4, "#1A27ae60")
        }

        private fun onColor3Clicked(context: ConfigActivity, view: View) {
            context.selectColor(R.id.ivColor3, "#1AFCF45C")
        }

        private fun onColor2Clicked(context: ConfigActivity, view: View) {
            context.selectColor(R.id.ivColor2, "#1AFF7489")
        }

        private fun onColor1Clicked(context: ConfigActivity, view: View) {
            context.selectColor(R.id.ivColor1, "#1AFFB848")
        }

        /**
         * Only enables or disables the feature switches; mSwitchAll is written from swTurnonConfig
         * when saveSettings runs.
         */
        private fun onTurnOnConfigChanged(
            context: ConfigActivity,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            val bundle = Bundle()
            bundle.putString("game", context.pkGame)
            Analytics.getInstance().logEvent("CONFIG_ALL_TURNON", bundle)
            context.setSwitchesEnabled(isChecked)
        }

        /**
         * Saves first so the logged JSON shows the stored config. When the master switch is on,
         * the whole GameConfig is sent as the config_data parameter; when it is off, only the game
         * is logged.
         */
        private fun onSaveClicked(context: ConfigActivity, view: View) {
            context.saveSettings()
            if (context.swTurnonConfig.isChecked) {
                val bundle = Bundle()
                bundle.putString("game", context.pkGame)
                val configString = Gson().toJson(context.gameConfig)
                bundle.putString("config_data", configString)
                Analytics.getInstance().logEvent("SAVE_CONFIG_ON", bundle)
            } else {
                val bundle = Bundle()
                bundle.putString("game", context.pkGame)
                Analytics.getInstance().logEvent("SAVE_CONFIG_OFF", bundle)
            }
            // The interstitial is shown only to users without a successful purchase and only if an
            // ad has already loaded; otherwise saving goes straight on.
            if (!PurchaseManager.instance.isIpaSuccess(context)){
                if (context.interstitialAd!=null){
                    context.interstitialAd!!.show(context)
                }
            }

            // finish leads to onDestroy, which saves the settings again and shows the same toast
            // again.
            Toast.makeText(context, context.getString(R.string.config_save_success), Toast.LENGTH_SHORT).show()
            context.finish()
        }
    }
}
