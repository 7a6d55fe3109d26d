/*
 * Runs the boost screen: it plays decorative animations, shows a banner ad unless the purchase
 * check passes, and drives a RamBooster through a scan and then a clean. When the booster reports
 * memory usage, a chain of delays on the shared handler animates the label, shows completion, may
 * start RunConfigService for the game named in the game_pk extra, and finishes. onCreate attaches
 * both listeners before starting the scan. onDestroy detaches them and drops pending handler work,
 * so nothing touches the closed screen.
 */
package com.dranorex.gamebooster.ui.boost

import android.animation.Animator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.RunConfigService
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.ui.CompleteActivity
import lib.ramboost.core.booster.RamBooster
import listeners.MemoryListener
import listeners.ProcessListListener
import memory.ProcessInfo
import app.purchase.PurchaseManager

class BoostActivity : AppCompatActivity() {

    private lateinit var ivRain: ImageView
    private lateinit var ivRocket: ImageView
    private lateinit var imageView3: ImageView
    private lateinit var tvBoosting: TextView
    lateinit var adView1: AdView
    private lateinit var ramBooster: RamBooster
    // Holds the boost's delayed steps, so onDestroy can drop them.
    private val handler = Handler()

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_boost)
        ivRain = findViewById(R.id.ivRain)
        ivRocket = findViewById(R.id.ivRocket)
        imageView3 = findViewById(R.id.imageView3)
        tvBoosting = findViewById(R.id.tvBoosting)
        adView1 = findViewById(R.id.adView1)
        // When the purchase check passes, the ad view is hidden and no ad request is made at all.
        if (PurchaseManager.instance.isIpaSuccess(this)) {
            adView1.visibility = View.GONE
        } else {
            val adRequest = AdRequest.Builder().build()
            adView1.loadAd(adRequest)
        }
        // Each view gets its own XML animation, and all three start at once, independent of how
        // far the boost has got.
        val rainAnimation = AnimationUtils.loadAnimation(this, R.anim.boost_rain_anim)
        val rocketAnimation = AnimationUtils.loadAnimation(this, R.anim.boost_rain_anim1)
        val imageAnimation = AnimationUtils.loadAnimation(this, R.anim.boost_rain_anim2)
        ivRain.startAnimation(rainAnimation)
        ivRocket.startAnimation(rocketAnimation)
        imageView3.startAnimation(imageAnimation)

        // The activity is the booster's context. This one instance receives the listeners and the
        // scan, and onDestroy detaches it.
        ramBooster = RamBooster(this)

        // Once the running processes are listed, start cleaning them
        val processListListener: ProcessListListener = object : ProcessListListener {
            override fun onProcessesUpdated(
                availableMemory: Long,
                totalMemory: Long,
                list: List<ProcessInfo?>?
            ) {
                // The clean is started through runOnUiThread, so it begins on the main thread
                // whichever thread delivered the process list.
                runOnUiThread {
                    ramBooster.startClean()
                }
            }

            override fun onLowMemory() {}
        }
        val memoryListener: MemoryListener = object : MemoryListener {
            override fun onMemoryUsage(availableMemory: Long, totalMemory: Long) {
                runOnUiThread {
                    Log.d("commmmm", "dmmm")
                    // The handler was made on the main thread with the activity. The label waits
                    // 2000 ms before moving 290 px up at 1.2x scale.
                    handler.postDelayed({
                        tvBoosting.animate().translationY(-290f).scaleX(1.2f).scaleY(1.2f)
                            .setListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {

                                }

                                // Only the end of the label's animation moves the flow on. After
                                // another 2000 ms the result is shown, so the screen stays up for
                                // about 4 s plus the animation's own length.
                                override fun onAnimationEnd(animation: Animator) {
                                    handler.postDelayed({

                                        try {
                                            tvBoosting.text = getString(R.string.boost_complete)
                                            // game_pk names the game being boosted. A missing
                                            // value becomes an empty string for the cache lookup,
                                            // and a null config skips the service.
                                            if (intent.hasExtra("game_pk")) {
                                                val packageName = intent.getStringExtra("game_pk")
                                                val gameConfig =
                                                    ListConfigCache.getInstance().getGameConfig(
                                                        packageName ?: ""
                                                    )
                                                // mSwitchAll on the game's config decides whether
                                                // RunConfigService starts, and the package name is
                                                // passed on to it under the same key.
                                                if (gameConfig != null && gameConfig.mSwitchAll) {
                                                    val serviceConfig = Intent(
                                                        this@BoostActivity,
                                                        RunConfigService::class.java
                                                    )
                                                    serviceConfig.putExtra("game_pk", packageName)
                                                    // From Android O on, a service started this way must
                                                    // go through startForegroundService, and it then has
                                                    // to call startForeground soon after or the system
                                                    // raises an error.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        ContextCompat.startForegroundService(
                                                            this@BoostActivity,
                                                            serviceConfig
                                                        )
                                                    } else {
                                                        startService(serviceConfig)
                                                    }
                                                }
                                            }
                                            Toast.makeText(
                                                this@BoostActivity,
                                                "Boosted",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            // A caller that passed game_pk gets RESULT_OK back.
                                            // Otherwise CompleteActivity opens, but only when the
                                            // purchase check fails.
                                            if (intent.hasExtra("game_pk")) {
                                                setResult(RESULT_OK)
                                            } else {
                                                if (!PurchaseManager.instance
                                                        .isIpaSuccess(this@BoostActivity)
                                                ) {
                                                    startActivity(
                                                        Intent(
                                                            this@BoostActivity,
                                                            CompleteActivity::class.java
                                                        )
                                                    )
                                                }
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // This call sits outside the try, so the screen closes
                                        // even when a step above threw and was only printed.
                                        finish()
                                    }, 2000)
                                }

                                override fun onAnimationCancel(animation: Animator) {
                                    TODO("Not yet implemented")
                                }

                                override fun onAnimationRepeat(animation: Animator) {
                                    TODO("Not yet implemented")
                                }
                            }).start()


                    }, 2000)
                }
            }

            override fun onLowMemory() {
                Log.d("commmmm", "onLowMemory")
            }
        }
        // The listeners are attached before startScan(true), so they are in place for the scan's
        // first reports.
        ramBooster.setDebug(true)
        ramBooster.setProcessListListener(processListListener)
        ramBooster.setMemoryListener(memoryListener)
        ramBooster.startScan(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching the listeners keeps late scan and clean reports from reaching this destroyed
        // screen.
        ramBooster.setProcessListListener(null)
        ramBooster.setMemoryListener(null);
        // Nor do the pending boost steps and the label's animation run after it.
        handler.removeCallbacksAndMessages(null)
        tvBoosting.animate().setListener(null)
    }
}
