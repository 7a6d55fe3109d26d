/*
 * Covers the upgrade screen that LoginActivity shows through UpgradeFragment, in each account
 * state: signed in through the main screen against TestServer, signed out, VIP, waiting on an
 * order, and banned. Most tests store a user JSON and a token in preferences, then call openLogin,
 * which builds LoginActivity and finds the fragment by its tag; the screen reads the stored state
 * when it is built. rows forces the recycler lists to lay out so that each row's views can be read
 * and clicked. clearConfig sets App.configApp back to null after each test, because the first test
 * fills it.
 */
package com.dranorex.gamebooster.shell

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.ui.LoginFragment
import app.ui.upgrade.UpgradeFragment
import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.dranorex.gamebooster.App
import com.dranorex.gamebooster.MainActivity
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.TestServer
import com.dranorex.gamebooster.app
import com.dranorex.gamebooster.awaitMain
import com.dranorex.gamebooster.idle
import com.dranorex.gamebooster.prefs
import com.dranorex.gamebooster.signIn
import com.dranorex.gamebooster.texts
import com.dranorex.gamebooster.ui.history.ListHistoryActivity
import com.dranorex.gamebooster.ui.license.LicenseActivity
import com.dranorex.gamebooster.ui.login.LoginActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpgradeScreenTest {
    @After
    fun clearConfig() {
        App.configApp = null
    }

    /**
     * For each position it scrolls there and lays the list out again so that the holder exists; a
     * 1920-high layout binds only the rows near the scroll position, which is why there is one
     * pass per item.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.adapter!!.itemCount).map {
        list.scrollToPosition(it)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(it)!!.itemView
    }

    /**
     * Writes the user JSON and the token together in one commit, before the screen is built.
     */
    private fun storeUser(json: String, token: String = "") =
        prefs.edit().putString("user", json).putString("token", token).commit()

    /**
     * Returns the activity together with the fragment tagged "UpgradeFragment"; the cast fails if
     * that fragment is missing.
     */
    private fun openLogin(): Pair<LoginActivity, UpgradeFragment> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        return login to login.supportFragmentManager.findFragmentByTag("UpgradeFragment") as UpgradeFragment
    }

    // The account item of the main screen opens LoginActivity's upgrade screen for the signed-in account:
    // account line, "No" subscription line, three tiers and three coin packs, both tooltips with the server's
    // texts, refresh, history, and a tier tapped stops at the Play-services check (none here); close finishes.
    @Test
    fun accountItemOpensTheUpgradeScreen() {
        // TestServer and signIn set up a signed-in account "player" before the main screen starts.
        TestServer.start()
        signIn("player", "secret1")
        prefs.edit().putBoolean("app_intro_skip", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the app config has arrived, because the tooltips show texts from the server.
        awaitMain("app config") { App.configApp != null }
        main.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.page_3
        // Builds LoginActivity from the intent that the page 3 item started.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        val upgrade = login.supportFragmentManager.findFragmentByTag("UpgradeFragment") as UpgradeFragment
        val view = upgrade.requireView()
        assertEquals("Your Account: player", upgrade.tvUsername.text.toString())
        assertEquals("Subscription: No", upgrade.tvSubcribeCurrent.text.toString())
        assertEquals(View.VISIBLE, upgrade.tvSubcribeCurrent.visibility)
        assertEquals(View.GONE, upgrade.licenseManage.visibility)
        assertEquals(listOf("Gold Member", "Diamond Member", "Titanium Member"),
            rows(upgrade.rcvUpgrade).map { it.findViewById<TextView>(R.id.tvUpgradeTitle).text.toString() })
        assertEquals(listOf("100 BCoins", "150 BCoins", "300 BCoins"),
            rows(upgrade.rcvCoinPurchase).map { it.findViewById<TextView>(R.id.tvUpgradeTitle).text.toString() })

        // Each info button shows its tooltip; opening the coin tooltip removes the subscription
        // one, as the next asserts show.
        view.findViewById<View>(R.id.btnInfoPk).performClick()
        assertTrue(texts(login.window.decorView).contains("Subscriptions remove ads"))
        view.findViewById<View>(R.id.btnInfoBcoin).performClick()
        val shown = texts(login.window.decorView)
        assertTrue(shown.contains("Coins buy licences"))
        assertFalse(shown.contains("Subscriptions remove ads"))

        view.findViewById<View>(R.id.btnRefresh).performClick()
        // Refresh shows a waiting dialog, which is gone once the main looper has been advanced by
        // two seconds.
        val wait = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertTrue(wait.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(wait.isShowing)

        view.findViewById<View>(R.id.btnHistory).performClick()
        assertEquals(ListHistoryActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // With no Play services, tapping the first tier ends in a toast and does not reach
        // billing.
        rows(upgrade.rcvUpgrade)[0].findViewById<View>(R.id.btnDownloadLicense).performClick()
        idle()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Play Services not available"))

        view.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(login.isFinishing)
    }

    // Purchase outcome once Play services answer: tier and coin pack go to billing, which offers no product.
    @Test
    @Config(shadows = [AvailablePlayServices::class], instrumentedPackages = ["com.google.android.gms.common"])
    fun tierAndCoinPackReachBillingWhichOffersNothing() {
        storeUser("""{"user_id":1,"username":"player","is_vip":false}""", "token-1")
        val (_, upgrade) = openLogin()
        rows(upgrade.rcvUpgrade)[0].findViewById<View>(R.id.btnDownloadLicense).performClick()
        idle()
        // Billing offers no product, so the toast names the tapped item; index 2 of the coin list
        // is the 300 BCoins pack.
        assertEquals("Not Fount Package Gold Member", ShadowToast.getTextOfLatestToast())
        rows(upgrade.rcvCoinPurchase)[2].findViewById<View>(R.id.btnDownloadLicense).performClick()
        idle()
        assertEquals("Not Fount Package 300 BCoins", ShadowToast.getTextOfLatestToast())
    }

    // Signed out: no account line and no subscription line; Login leads to the login form.
    @Test
    fun signedOutScreenOffersLogin() {
        // With no stored user, the account line, subscription line and history button are gone and
        // logout is invisible.
        val (login, upgrade) = openLogin()
        assertEquals(View.GONE, upgrade.tvUsername.visibility)
        assertEquals(View.GONE, upgrade.tvSubcribeCurrent.visibility)
        assertEquals(View.GONE, upgrade.btnHistory.visibility)
        assertEquals(View.INVISIBLE, upgrade.btnLogout.visibility)
        // Login swaps the screen for the fragment tagged LoginFragment.
        upgrade.btnLogin.performClick()
        idle()
        assertTrue(login.supportFragmentManager.findFragmentByTag("LoginFragment") is LoginFragment)
    }

    // A stored VIP account: the subscription line reads VIP and the licence link opens LicenseActivity.
    @Test
    fun vipAccountShowsSubscriptionAndLicenceLink() {
        storeUser("""{"user_id":1,"username":"player","is_vip":true}""", "token-1")
        val (login, upgrade) = openLogin()
        assertEquals("Subscription: VIP", upgrade.tvSubcribeCurrent.text.toString())
        assertEquals(View.VISIBLE, upgrade.licenseManage.visibility)
        upgrade.licenseManage.performClick()
        assertEquals(LicenseActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    // Wait state: the pending-order text replaces tiers, coin packs and login.
    @Test
    fun waitStateHidesTheOffers() {
        storeUser("""{"user_id":1,"username":"player","is_vip":false}""", "token-1")
        // wait_active and wait_content put the screen in its wait state, and the stored text is
        // shown as it is.
        prefs.edit().putBoolean("wait_active", true).putString("wait_content", "Order 42 is being checked").commit()
        val (_, upgrade) = openLogin()
        assertEquals(View.VISIBLE, upgrade.ctnWait.visibility)
        assertEquals("Order 42 is being checked", upgrade.tvContent.text.toString())
        assertEquals(View.GONE, upgrade.rcvUpgrade.visibility)
        assertEquals(View.GONE, upgrade.llCoin.visibility)
        assertEquals(View.GONE, upgrade.btnLogin.visibility)
        // The tier adapter is left empty as well as hidden.
        assertEquals(0, upgrade.adapter.itemCount)
    }

    // Banned account: a notice that cannot be cancelled; Skip closes the screen.
    @Test
    fun bannedAccountGetsTheNoticeAndSkipCloses() {
        // is_banned in the stored user brings up the notice during setup; single fails if a second
        // MaterialDialog was shown.
        storeUser("""{"user_id":1,"username":"player","is_vip":false,"is_banned":true}""", "token-1")
        val (login, _) = openLogin()
        val notice = ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().single()
        assertTrue(texts(notice.window!!.decorView).contains(login.getString(R.string.your_acc_banned)))
        // The negative button is Skip, and it finishes LoginActivity.
        notice.getActionButton(WhichButton.NEGATIVE).performClick()
        assertTrue(login.isFinishing)
    }
}

/** Play services answering "available", as on a device that has them (test input, like a completed purchase). */
@Implements(GooglePlayServicesUtil::class)
class AvailablePlayServices {
    /**
     * Robolectric calls this static method in place of the real one, so every availability check
     * returns SUCCESS while the shadow is active; JvmStatic gives it the static form the shadow
     * needs.
     */
    companion object {
        @JvmStatic
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }
}
