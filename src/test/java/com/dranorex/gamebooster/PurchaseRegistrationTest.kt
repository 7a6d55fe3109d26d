/*
 * Completes a purchase on the upgrade screen through the billing client and checks what the app
 * does with it at the licence host. The test looks at what is sent, how a refusal is reported, and
 * that an unreachable host leaves the transaction queued. Each test signs in first so the
 * registration carries a username. The server field lets the tests read the purchase requests the
 * host received.
 */
package com.dranorex.gamebooster

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.dranorex.gamebooster.data.TransListCache
import com.dranorex.gamebooster.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A purchase the test completes is registered at the licence host, which refuses it. */
@RunWith(RobolectricTestRunner::class)
class PurchaseRegistrationTest {
    /**
     * Created with each test instance, before setUp signs in against it.
     */
    private val server = TestServer.start()

    @Before
    fun setUp() {
        signIn("player", "secret1")
    }

    /** Opens the upgrade screen and completes a purchase of [orderId] there (the test's own purchase). */
    private fun buy(orderId: String): Purchase {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Waits until the fragment tagged UpgradeFragment has created its view, so the purchase is
        // completed on a screen that is fully set up.
        awaitMain("upgrade screen") { activity.supportFragmentManager.findFragmentByTag("UpgradeFragment")?.view != null }
        // The Purchase is built from its JSON and a signature. The order id is placed in both
        // orderId and purchaseToken, so each test's purchase is distinct.
        val purchase = Purchase(
            "{\"productId\":\"gold_mem\",\"orderId\":\"$orderId\",\"purchaseToken\":\"token-$orderId\",\"acknowledged\":false}", "sig")
        BillingClient.completePurchase(app, BillingClient.SkuType.SUBS, purchase)
        return purchase
    }

    // The licence host refuses: an error toast, no wait state, the purchase still acknowledged.
    @Test
    fun refusedRegistrationToastsAnError() {
        val purchase = buy("GPA.7")
        awaitMain("refusal") { ShadowToast.showedToast(app.getString(R.string.has_error_contact_admin)) }
        // last picks the newest request carrying this order id, so earlier requests for the same
        // order cannot match.
        val sent = server.purchases().last { it["orderid"] == "GPA.7" }
        assertEquals("gold_mem", sent["package"])
        assertEquals("player", sent["username"])
        assertTrue(!prefs.getBoolean("wait_active", false))
        assertTrue(purchase.isAcknowledged)
    }

    // Error path: when the licence host can't be reached, the transaction is kept in TransListCache and the error dialog shows.
    @Test
    fun networkFailureKeepsTheTransaction() {
        val url = System.getProperty("gamebooster.license.url")
        // For this purchase only, the licence URL points at a loopback port where no host answers.
        // The finally block puts back the previous value even if the wait fails, so later requests
        // reach the stub host again.
        System.setProperty("gamebooster.license.url", "http://127.0.0.1:9/")
        try {
            buy("GPA.8")
            awaitMain("kept") { TransListCache.instance.getList().any { it.orderId == "GPA.8" } }
        } finally {
            System.setProperty("gamebooster.license.url", url)
        }
        // The dialog check runs after the URL is restored; it needs only what the failed request
        // already caused.
        awaitMain("error dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("An Error Occurred!"))
    }
}
