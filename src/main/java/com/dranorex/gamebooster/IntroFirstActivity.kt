/*
 * Shows a first-run intro screen that animates its logo, title and slogan, then two cards and an
 * accept button, each starting one second after the previous one. A checkbox controls
 * NotificationService: each change saves the "turn_on_notification" preference and starts or stops
 * the service to match. onCreate also writes true to that preference every time the screen is
 * created. On Android 13 and later it asks for the post-notifications permission, showing an
 * explanation dialog first when the system advises one. The accept button opens IntroActivity and
 * closes this screen.
 */
package com.dranorex.gamebooster

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.method.LinkMovementMethod
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog

class IntroFirstActivity : AppCompatActivity() {
    lateinit var logoImage : ImageView
    lateinit var titleText : TextView
    lateinit var sloganText : TextView
    lateinit var policyCheckBox: CheckBox
    lateinit var acceptButton : TextView
    lateinit var policyCard: CardView
    lateinit var notifyCard: CardView
    lateinit var policyButton:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_first)
        sloganText=findViewById(R.id.tvSologan)
        titleText=findViewById(R.id.tvTitle)
        logoImage=findViewById(R.id.ivLogo)
        notifyCard=findViewById(R.id.cvNotify)
        policyCard=findViewById(R.id.cvPolicy)
        policyCheckBox=findViewById(R.id.checkBox)
        acceptButton=findViewById(R.id.btnAccept)
        policyButton = findViewById(R.id.btnPolicy)
        // Lets links inside the policy text respond to taps instead of being drawn as plain text.
        policyButton.setMovementMethod(LinkMovementMethod.getInstance())
        policyCheckBox.setOnCheckedChangeListener { _, isChecked ->
            run {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = preferences.edit()
                editor.putBoolean("turn_on_notification", isChecked)
                editor.apply()
                if (isChecked) {
                    // From Android 8 a started service must be promoted with
                    // startForegroundService, and NotificationService meets that by calling
                    // startForeground in onStartCommand.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(Intent(this, NotificationService::class.java))
                    } else {
                        startService(Intent(this, NotificationService::class.java))
                    }
                } else {
                    stopService(Intent(this, NotificationService::class.java))
                }
            }
        }
        // Sets the stored flag to true on each creation, independent of the checkbox's current
        // state, until a later toggle overwrites it.
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()
        editor.putBoolean("turn_on_notification", true)
        editor.apply()


        acceptButton.setOnClickListener {
            startActivity(Intent(this, IntroActivity::class.java))
            // Finishing removes this screen from the back stack, so Back from IntroActivity does
            // not return here.
            finish()

        }


        val logoAnim = AnimationUtils.loadAnimation(this, R.anim.intro_first_anim_down)
        val titleAnim = AnimationUtils.loadAnimation(this, R.anim.intro_first_anim_down).apply {
            // startOffset is in milliseconds, so the reveal order is logo at 0 s, title at 1 s,
            // slogan at 2 s, notify card at 3 s, policy card at 4 s and accept button at 5 s.
            this.startOffset = 1 * 1000L
        }
        val sloganAnim = AnimationUtils.loadAnimation(this, R.anim.intro_first_anim_down).apply {
            this.startOffset = 2 * 1000L
        }
        logoImage.startAnimation(logoAnim)
        titleText.startAnimation(titleAnim)
        sloganText.startAnimation(sloganAnim)

        val notifyCardAnim = AnimationUtils.loadAnimation(this, R.anim.intro_first_anim_up).apply {
            this.startOffset = 3 * 1000L
        }
        val policyCardAnim = AnimationUtils.loadAnimation(this, R.anim.intro_first_anim_up).apply {
            this.startOffset = 4 * 1000L
        }
        val acceptButtonAnim = AnimationUtils.loadAnimation(this, R.anim.intro_first_anim_up).apply {
            this.startOffset = 5 * 1000L
        }
        policyCard.startAnimation(policyCardAnim)
        notifyCard.startAnimation(notifyCardAnim)
        acceptButton.startAnimation(acceptButtonAnim)

        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }

    }

    /**
     * Registered as a property initializer so it exists before the activity is started, which
     * registerForActivityResult requires; the grant result is ignored.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()){ isGranted -> }
    fun requestNotificationPermission() {
        // Does nothing when the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied the request before without blocking it, so the dialog
            // explains the need and only Agree launches the system prompt; Cancel just closes the
            // dialog.
            if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                MaterialDialog(this).show {
                    title(text = "Alert")
                    message(text = "Notification permission is required, to show notification")
                    positiveButton(text = "Agree") {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    }
                    negativeButton(text = "Cancel") {}
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

}
