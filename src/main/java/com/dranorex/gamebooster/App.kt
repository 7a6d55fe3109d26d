/*
 * Sets up process-wide state when the application starts. It hands the application context to
 * three cache singletons, initializes integration preferences, stores the default shared
 * preferences in a top-level variable and keeps the Application instance in the companion. It then
 * seeds the non-game package list from a built-in JSON array, but only when that list is empty,
 * and finally starts analytics. The companion's token getter depends on application, so it must
 * not be read before onCreate has run.
 */
package com.dranorex.gamebooster

import android.app.Application
import android.preference.PreferenceManager
import app.Analytics
import app.IntegrationPrefs
import app.prefs
import androidx.multidex.MultiDexApplication
import com.dranorex.gamebooster.data.GameListCache
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.TransListCache
import com.dranorex.gamebooster.data.model.ConfigApp
import com.dranorex.gamebooster.data.model.ServerResponse

/**
 * Extends the multidex application class so the app can start with more methods than one dex file
 * allows; it must be the manifest's application class for onCreate to run.
 */
class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // Contexts reach the caches before the non-game list check below reads from GameListCache.
        GameListCache.instance.mContext = this
        ListConfigCache.getInstance().mContext = this
        IntegrationPrefs.initialize(applicationContext)
        val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        // Lets other code use the same default preferences without passing a context.
        prefs = defaultPrefs

        // Because application is lateinit, reading it or token before this assignment throws
        // UninitializedPropertyAccessException.
        application = this
        TransListCache.instance.mContext = this
        // Seeds only an empty list, so a saved list is kept: the first launch finds size 0 and
        // saves the array, while later launches find a non-zero size and skip it.
        if (GameListCache.instance.getListNotGame().size == 0) {
            GameListCache.instance
                .saveListNotGame(

                    "[\"com.dranorex.gamebooster\",\"com.skype.raider\",\"vn.cooky.cooky\",\"com.bookmark.money\",\"example.lichhoc\",\"vn.vtv.vtvgo\",\"com.zing.zalo\",\"com.google.android.apps.docs.editors.docs\",\"vn.ca.hope.candidate\",\"com.wefit.app\",\"com.vttm.vietteldiscovery\",\"com.codemybrainsout.kafka\",\"com.bplus.vtpay\",\"vn.com.vega.clipvn\",\"com.framy.moment\",\"com.picsart.studio\",\"com.protect.detectrisk\",\"com.eyeprotect.eyeexercises\",\"vn.gutina.origin\",\"com.hulab.mapstr\",\"com.divonlabs.freeup.space.apps.gamebooster\",\"com.dranorex.gamebooster\",\"com.logdog.websecurity\",\"com.paypal.android.p2pmobile\",\"com.example.notifydemo\",\"com.google.android.apps.secrets\",\"com.duolingo\",\"com.spiderum\",\"com.example.gamebooster3\",\"org.pixelrush.moneyiq\",\"appiz.textonvideo.animated.animatedtext\",\"com.nisi.tips.beauty\",\"com.reddit.frontpage\",\"com.notificationhistory.notifyme\",\"com.doctor.diagnostic\",\"com.instagram.android\",\"com.nisi.sleepsound\",\"com.google.vr.apps.ornament.content.stickers.sportmoji\",\"com.google.android.apps.tachyon\",\"com.vietinbank.ipay\",\"com.google.android.vr.home\",\"com.blackteam.blackmod\",\"com.hac.android.guitarchord\",\"com.fplay.activity\",\"thust.com.beautiful_girl\",\"com.apkpure.aegon\",\"hackgameno12.storeapp\",\"com.google.android.apps.travel.onthego\",\"vn.giaingay.search\",\"com.example.foursquared\",\"lozi.loship_user\",\"com.linecorp.tgo.vn\",\"vn.tiki.app.tikiandroid\",\"com.grabtaxi.passenger\",\"com.duapps.recorder\",\"io.fabric\",\"com.nisi.recipes\",\"com.ovelin.guitartuna\",\"com.medium.reader\",\"com.cgv.cinema.vn\",\"fr.playsoft.vnexpress\",\"com.ss.android.ugc.trill\",\"mobi.mangatoon.comics.aphone\",\"vcc.mobilenewsreader.cafebiz\",\"com.mservice.momotransfer\",\"com.ackad.kidsmathpuzzle\",\"sleepsounds.relaxandsleep.whitenoise\",\"com.svideo.mobi\",\"mobile.zazu.vn.vtve\",\"com.spotify.music\",\"vn.mcbooks.mcbooksapp\",\"com.zing.mp3\",\"com.nisi.countdowntimer\",\"com.facebook.katana\",\"com.samsung.android.game.gamebox\",\"com.example.androidanimations\",\"com.nisi.maps.addressbook\",\"com.mc.books\",\"com.facebook.orca\",\"vn.com.vng.zalopay\",\"com.VCB\",\"epapersmart.khosachnoi\",\"com.google.android.apps.translate\",\"com.google.vr.apps.ornament.content.stickers.avengers\",\"com.evernote\",\"com.nisi.mywallet\",\"com.nisi.mirror\",\"vStudio.Android.Camera360\",\"com.lavalglobal.picquiz\",\"com.tinder\",\"com.sidechef.sidechef\",\"com.google.android.apps.tasks\",\"com.foody.vn.activity\",\"com.nisi.beverages\",\"vcc.mobilenewsreader.cafef\",\"com.nisi.kidlifeskills\",\"anim.dqh.tvw\",\"net.relaxio.babysleep\",\"com.soundcloud.android\",\"com.google.android.keep\",\"com.google.android.apps.ads.publisher\",\"com.nisi.debitbook\",\"com.shopee.vn\",\"com.location.test\",\"com.google.android.apps.fireball\",\"com.appannie.app\",\"com.nisi.carmanagement\",\"homeworkout.homeworkouts.noequipment\",\"money.expense.budget.wallet.manager.track.finance.tracker\",\"com.inet.Learning\",\"com.google.android.play.games\",\"com.google.android.apps.magazines\",\"net.tuviphongthuy.tarot\",\"mobile.acb.com.vn\",\"com.somestudio.lichvietnam\",\"com.instagram.igtv\"]"
                )
        }

        Analytics.getInstance().init(this)
    }

    companion object {
        /**
         * Both start null and are never assigned in this class, so readers must handle null.
         */
        var configApp: ConfigApp? = null
        var serverResponse: ServerResponse? = null

        lateinit var application: Application

        /**
         * Reads preferences on each access, so it reflects the latest stored value; getString gets
         * a non-null default, so a missing key does not make the !! throw.
         */
        val token: String
            get() {
                val pref =
                    PreferenceManager.getDefaultSharedPreferences(application)
                return pref.getString("token", "")!!
            }
    }
}
