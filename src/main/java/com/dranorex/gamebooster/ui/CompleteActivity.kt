/*
 * Shows a finishing screen with a rain animation, a rating card and ads, and closes when btnDone
 * or btnClose is tapped. Ads depend on PurchaseManager.instance.isIpaSuccess. When it is true, the
 * banner and native containers are hidden and no banner or native request is made. An interstitial
 * is still loaded in onCreate either way, but onDoneClick shows it only when the check is false.
 * The "rated" flag in default shared preferences hides the rating card on later visits. The native
 * ad is kept in a field so onDestroy can release it.
 */
package com.dranorex.gamebooster.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.purchase.PurchaseManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.dranorex.gamebooster.R

class CompleteActivity : AppCompatActivity() {

    /**
     * All lateinit views are bound in onCreate right after setContentView, and touching one
     * earlier throws.
     */
    lateinit var btnClose: ImageView
    lateinit var ratingBar: RatingBar

    lateinit var viweFull: View
    lateinit var cardViewRate: View
    lateinit var adView: AdView
    lateinit var adView1: AdView

    lateinit var btnDone: View
    lateinit var ivRain: ImageView
    lateinit var cardBanner: View
    /**
     * Typed as ViewGroup because onNativeAdLoaded swaps the inflated native ad view into it.
     * cardViewAdNav1 below is only ever hidden.
     */
    lateinit var cardViewAdNav: ViewGroup
    lateinit var cardViewAdNav1: View

    /**
     * Null until the load callback delivers an ad, and reset to null on failure. onDoneClick
     * simply skips the ad if it is not ready.
     */
    private var interstitialAd: InterstitialAd? = null
    lateinit var adLoader: AdLoader
    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete)
        btnClose = findViewById(R.id.btnClose)
        ratingBar = findViewById(R.id.ratingBar)
        viweFull = findViewById(R.id.viweFull)
        ivRain = findViewById(R.id.ivRain)
        adView = findViewById(R.id.adView)
        adView1 = findViewById(R.id.adView1)
        cardViewRate = findViewById(R.id.cardViewRate)
        btnDone = findViewById(R.id.btnDone)
        cardBanner = findViewById(R.id.cardBanner)
        cardViewAdNav = findViewById(R.id.cardViewAdNav)
        cardViewAdNav1 = findViewById(R.id.cardViewAdNav1)

        // This request is made whether or not the user has purchased. The purchase check happens
        // only at show time.
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitial: InterstitialAd) {
                    this@CompleteActivity.interstitialAd = interstitial
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@CompleteActivity.interstitialAd = null
                }
            })

        val rain = AnimationUtils.loadAnimation(this, R.anim.boost_rain_anim)
        ivRain.startAnimation(rain)

        btnClose.setOnClickListener { this.onCloseClick(it) }
        btnDone.setOnClickListener {
            this.onDoneClick(it)
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Defaults to false, so the rating card shows until onRatingChanged has stored true once.
        if (prefs.getBoolean("rated", false)) {
            cardViewRate.visibility = View.GONE
        }
        if (PurchaseManager.instance.isIpaSuccess(this)) {
            adView.visibility = View.GONE
            adView1.visibility = View.GONE
            cardBanner.visibility = View.GONE
            cardViewAdNav.visibility = View.GONE
            cardViewAdNav1.visibility = View.GONE
        } else {
            val adRequest1 = AdRequest.Builder().build()
            adView.loadAd(adRequest1)
            adView1.loadAd(adRequest1)
        }
        // Every change reaches onRatingChanged, whether it comes from a touch or from code, since
        // fromUser is not checked there.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { bar, rating, fromUser -> onRatingChanged(bar, rating, fromUser) }

        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()
        // Native ads are loaded with the banner_ad_unit_id string resource. A failed load hides
        // the native container.
        adLoader = AdLoader.Builder(this, getString(R.string.banner_ad_unit_id))
            .forNativeAd { ad: NativeAd -> onNativeAdLoaded(ad) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    cardViewAdNav.visibility = View.GONE
                }
            })
            .withNativeAdOptions(adOptions)
            .build()
        // Buyers get no native ad either, and no request is made for them.
        if (!PurchaseManager.instance.isIpaSuccess(this)) {
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Any change marks the app as rated, but only ratings above 3 also open the store listing. For
     * example, a rating of 4 opens the store, while a rating of 3 only shows the thanks toast and
     * sets the flag.
     */
    private fun onRatingChanged(bar: RatingBar?, rating: Float, fromUser: Boolean) {
        if (rating > 3) {
            try {
                // Tries the store app's market scheme first. If no activity handles it, falls back
                // to the web listing, and a failure there is ignored.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.dranorex.gamebooster")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + "com.dranorex.gamebooster")
                        )
                    )
                } catch (e2: Exception) {
                }

            }

        }
        Toast.makeText(this, getString(R.string.thanks), Toast.LENGTH_SHORT).show()
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        editor.putBoolean("rated", true)
        editor.apply()
    }

    private fun onDoneClick(view: View?) {
        // The interstitial is shown only to users without a purchase whose ad has loaded. finish
        // follows at once either way, without waiting for the ad to close.
        if (!PurchaseManager.instance.isIpaSuccess(this) && interstitialAd != null) {
            interstitialAd!!.show(this)
        }
        finish()
    }

    private fun onCloseClick(view: View?) {
        finish()
    }

    /**
     * Called when a native ad is returned.
     */
    private fun onNativeAdLoaded(nativeAd: NativeAd) {
        // While the loader still has ads pending, the container stays hidden. Only an ad that
        // arrives after loading has ended is bound and shown.
        if (adLoader.isLoading) {
            // The AdLoader is still loading ads.
            cardViewAdNav.visibility = View.GONE
        } else {
            // The AdLoader has finished loading ads.
            cardViewAdNav.visibility = View.VISIBLE
            // Inflated without a parent so it can be added to cardViewAdNav once any earlier
            // content is removed.
            val nativeAdView =
                layoutInflater.inflate(R.layout.ad_unified, null) as NativeAdView
            val iconView = nativeAdView.findViewById<ImageView>(R.id.ad_app_icon)
            val headlineView = nativeAdView.findViewById<TextView>(R.id.ad_headline)
            val bodyView = nativeAdView.findViewById<TextView>(R.id.ad_body)
            val mediaView = nativeAdView.findViewById<MediaView>(R.id.ad_media)
            try {
                iconView.setImageDrawable(nativeAd.icon?.drawable)
                nativeAdView.iconView = iconView
                bodyView.text = nativeAd.body
                headlineView.text = nativeAd.headline
                nativeAdView.headlineView = headlineView
                nativeAdView.bodyView = bodyView
                nativeAdView.mediaView = mediaView
                // Registered after the asset views are assigned, so the SDK can tie each view to
                // the ad.
                nativeAdView.setNativeAd(nativeAd)
                cardViewAdNav.removeAllViews()
                cardViewAdNav.addView(nativeAdView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Stored on both branches so onDestroy can release it.
        this.nativeAd = nativeAd
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
    }
}
