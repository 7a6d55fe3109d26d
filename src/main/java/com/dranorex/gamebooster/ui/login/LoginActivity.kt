/*
 * Runs a signed-in user's Google Play Billing subscriptions and coin packs and registers each
 * purchase with the app's license server. It also switches the content area between a login screen
 * and an upgrade screen. onCreate restores the saved user, shows a blocking progress dialog and
 * connects the billing client; a good setup leads to checkConnectivity and refreshPurchases.
 * refreshPurchases rebuilds the owned SKU and token lists, asks the server about orders with no
 * account id, then shows UpgradeFragment or logs out. Purchases from the billing listener go to
 * handlePurchase, which passes them to registerVip2 and acknowledges them. billingMode, set by the
 * last buy call, picks the subscription or the coin-pack path.
 */
package com.dranorex.gamebooster.ui.login

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import app.FancyGifDialog
import app.network.GameApiClient
import app.purchase.PurchaseManager
import app.removePreference
import app.ui.LoadingDialogFragment
import app.login.ui.LoginFragment
import app.ui.upgrade.UpgradeFragment
import app.call.monitor.AlarmScheduler
import app.util.LicenseStorage
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.dranorex.gamebooster.App
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.FcmRequest
import com.dranorex.gamebooster.data.TransListCache
import com.dranorex.gamebooster.data.model.InfoPurchase
import com.dranorex.gamebooster.data.model.Transsaction
import com.dranorex.gamebooster.data.model.Upgrade
import com.dranorex.gamebooster.data.model.User
import com.dranorex.gamebooster.data.model.VerifyPay
import com.dranorex.gamebooster.ui.license.LicenseActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import cn.pedant.SweetAlert.SweetAlertDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Hosted fragments call back into this activity through these two interfaces, for login, logout,
 * refresh and buying. The activity replaces them in R.id.content by tag, and later code finds
 * UpgradeFragment by that tag to update its label.
 */
class LoginActivity : AppCompatActivity(), UpgradeFragment.Callback,
    LoginFragment.LoginListener {
    /**
     * Kept in fields only so that onPause can dismiss whichever of these dialogs is still open.
     */
    private var limitDialog: FancyGifDialog.Builder? = null
    private var errorDialog: FancyGifDialog.Builder? = null
    private lateinit var progressView: View
    /**
     * Created fresh on each logout and dismissed when the preferences are cleared.
     */
    private var loadingDialog: LoadingDialogFragment? = null
    /**
     * Assigned in onCreate before any other use. refresh and buildLoadingDialog replace the
     * instance, so later dismiss calls act only on the newest dialog.
     */
    private lateinit var progressDialog: SweetAlertDialog
    /**
     * Pools of SKU variants for each membership family. buyUpgrade shrinks these lists in place
     * with removeAll, and no code in this class adds entries back.
     */
    var goldSkus = arrayListOf("gold_mem")
    var diamondSkus = arrayListOf("diamond_mem")
    var titaniumSkus = arrayListOf("titanium_mem")
    /**
     * 0 after buyUpgrade, 1 after buyCoinPack. handlePurchase reads it when a purchase update
     * arrives, so it follows the last buy call, not the type of the incoming purchase.
     */
    private var billingMode = 0
    /**
     * Read together with purchaseTokens by index. refreshPurchases appends to both lists in the
     * same step, so position i of one matches position i of the other.
     */
    private val purchasedSkus = ArrayList<String>()
    /**
     * Loaded from the "user" preference in onCreate and set again in onLoginSuccess. Only its null
     * check picks the branch in refreshPurchases.
     */
    private var user: User? = null
    private var username = ""
    private var userId: Int = 0

    /**
     * Clears the four session preferences and returns to LoginFragment. With a stored user it
     * first reports the logout to the server through updateFcmToken, and clears the same keys
     * whether that call succeeds or fails.
     */
    override fun logout() {
        try {
            loadingDialog = LoadingDialogFragment()
            loadingDialog?.show(supportFragmentManager, "LoadingDialog")
            val pref = PreferenceManager.getDefaultSharedPreferences(this)
            val userString = pref.getString("user", null)
            // Reset before anything else, so the flag is cleared even when the stored user is
            // missing or the server call fails.
            PurchaseManager.instance.setIpaSuccess(this, false)
            if (userString != null) {
                val user = Gson().fromJson(userString, User::class.java)
                // The literal "logout" goes in place of a real FCM token, so the server can tell
                // this device has left the account.
                updateFcmToken(user.userId.toString(), "logout", object : Callback {
                    override fun onSuccess() {
                        PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                            .removePreference("user")
                        PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                            .removePreference("token")
                        PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                            .removePreference("wait_active")
                        PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                            .removePreference("wait_content")

                        loadingDialog?.dismiss()
                        showFragment(LoginFragment(), "LoginFragment")
                    }

                    // Mirrors onSuccess, but clearing runs inside its own try so the login screen
                    // is still shown if removal or dismissal throws.
                    override fun onFailure() {
                        try {
                            PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                                .removePreference("user")
                            PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                                .removePreference("token")
                            PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                                .removePreference("wait_active")
                            PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                                .removePreference("wait_content")
                            loadingDialog?.dismiss()
                        } catch (e: Exception) {
                        }
                        showFragment(LoginFragment(), "LoginFragment")
                    }
                })
            } else {
                // No stored user means no server to notify, so the keys are cleared directly.
                PreferenceManager.getDefaultSharedPreferences(this)
                    .removePreference("user")
                PreferenceManager.getDefaultSharedPreferences(this)
                    .removePreference("token")
                PreferenceManager.getDefaultSharedPreferences(this)
                    .removePreference("wait_active")
                PreferenceManager.getDefaultSharedPreferences(this)
                    .removePreference("wait_content")
                loadingDialog?.dismiss()
                showFragment(LoginFragment(), "LoginFragment")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts a subscription purchase for the chosen tier. Without an App.token it shows the login
     * screen instead. When this device's Play account already holds that tier and it is not the
     * user's current SKU, another unused variant of the same tier is picked at random. The chosen
     * SKU's details are then queried, and the purchase goes either through a new billing flow or
     * an update flow that replaces the current subscription's token.
     */
    override fun buyUpgrade(upgrade: Upgrade) {
        try {
            billingMode = 0
            if (App.token.isNotEmpty()) {
                // Switches to the exact SKU the user already holds. Example: currentSku
                // "gold_mem_2" contains productId "gold_mem", so productId becomes "gold_mem_2".
                // With currentSku empty, contains of a non-empty id is false and nothing changes.
                if (currentSku.contains(upgrade.productId)) {
                    upgrade.productId = currentSku
                }
                // Both lists must be non-empty: account ids show that purchases exist on the Play
                // account, and purchasedSkus holds the SKUs those purchases use.
                if (activeAccountIds.isNotEmpty() && purchasedSkus.isNotEmpty()) {
                    // Worked case: purchasedSkus ["gold_mem"], currentSku "", productId
                    // "gold_mem". The condition holds, goldSkus loses "gold_mem" and becomes
                    // empty, and the limited dialog is shown instead of a purchase.
                    if (purchasedSkus.contains(upgrade.productId) && !currentSku.contains(
                            upgrade.productId
                        )
                    ) {
                        //Upgrade Membership
                        goldSkus.removeAll(purchasedSkus)
                        diamondSkus.removeAll(purchasedSkus)
                        titaniumSkus.removeAll(purchasedSkus)
                        // The tier checks use contains, so a variant id such as "gold_mem_3" still
                        // counts as the gold tier. Each check returns before the random pick, so
                        // the pool used below is never empty.
                        if (goldSkus.isEmpty() && upgrade.productId.contains("gold_mem")) {
                            showLimitedDialog(upgrade.title)
                            return
                        }
                        if (diamondSkus.isEmpty() && upgrade.productId.contains("diamond_mem")) {
                            showLimitedDialog(upgrade.title)
                            return
                        }
                        if (titaniumSkus.isEmpty() && upgrade.productId.contains("titanium_mem")) {
                            showLimitedDialog(upgrade.title)
                            return
                        }
                        // Random picks among the remaining variants of the same tier. A gold
                        // variant id does not contain "diamond_mem" or "titanium_mem", so at most
                        // one of these three replacements applies.
                        if (upgrade.productId.contains("gold_mem")) {
                            upgrade.productId =
                                goldSkus[Random().nextInt(goldSkus.size)]
                        }
                        if (upgrade.productId.contains("diamond_mem")) {
                            upgrade.productId =
                                diamondSkus[Random().nextInt(diamondSkus.size)]
                        }
                        if (upgrade.productId.contains("titanium_mem")) {
                            upgrade.productId =
                                titaniumSkus[Random().nextInt(titaniumSkus.size)]
                        }
                    }
                }
                // Queries exactly one SKU, as a subscription type, so index 0 of the result is the
                // product to buy.
                val skuList = ArrayList<String>()
                skuList.add(upgrade.productId)
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
                billingClient.querySkuDetailsAsync(params.build()
                ) { billingResult, skuDetailsList ->
                    if (skuDetailsList != null) {
                        try {
                            if (skuDetailsList.isNotEmpty()) {
                                val skuDetails: SkuDetails?
                                if (currentSku.contains(upgrade.productId) || purchaseTokens.isEmpty() || !activeAccountIds.contains(
                                        username
                                    )
                                ) {
                                    skuDetails = skuDetailsList[0]
                                    launchBillingFlow(skuDetails)
                                } else {
                                    skuDetails = skuDetailsList[0]
                                    // The parallel lists turn the current SKU into its purchase
                                    // token. If currentSku is not in purchasedSkus, indexOf gives
                                    // -1, the list access throws, and the catch below records it.
                                    val index = purchasedSkus.indexOf(currentSku)
                                    val oldToken = purchaseTokens[index]
                                    launchUpdateFlow(skuDetails, oldToken)
                                }
                            } else {
                                // The Toast is posted through runOnUiThread because it is shown
                                // from inside the billing client's callback.
                                runOnUiThread {
                                    Toast.makeText(
                                        this,
                                        "Not Fount Package " + upgrade.title,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }
            } else {
                // With no App.token there is no session to buy under, so the user is sent to log
                // in.
                showFragment(LoginFragment(), "LoginFragment")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Buys a one-time coin pack as an INAPP product. billingMode 1 makes handlePurchase register
     * the result with server mode 2, and this flow attaches no account or profile identifiers.
     */
    override fun buyCoinPack(coinPack: Upgrade) {
        try {
            billingMode = 1
            if (App.token.isNotEmpty()) {
                val skuList: MutableList<String> = java.util.ArrayList()
                skuList.add(coinPack.productId)
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient.querySkuDetailsAsync(params.build()
                ) { billingResult, skuDetailsList ->
                    if (skuDetailsList != null) {
                        if (skuDetailsList.isEmpty()) {
                            Toast.makeText(
                                this@LoginActivity,
                                "Not Fount Package " + coinPack.title,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList[0])
                                .build();
                            billingClient.launchBillingFlow(this, flowParams);
                        }
                    }
                }
            } else {
                showFragment(LoginFragment(), "LoginFragment")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Completes login. It starts an asynchronous FCM token upload and the storage permission
     * check, saves the user and its OAuth token, and then rebuilds purchase state. The user is
     * written before refreshPurchases because refreshPurchases and registerVip2 read it back from
     * preferences. SharedPreferences.apply updates the in-memory values at once, so those reads
     * see the new user.
     */
    override fun onLoginSuccess(user: User) {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                try {
                    // A failed token fetch is only logged, and the server is not told about this
                    // device.
                    if (!task.isSuccessful) {
                        Log.w(
                            "FirebaseInstanceId", "getInstanceId failed",
                            task.exception
                        )
                        return@addOnCompleteListener
                    }
                    updateFcmToken(user.userId.toString(), task.result, null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Its listener runs later and can finish the activity or show UpgradeFragment on its
            // own, separately from the screen chosen by refreshPurchases.
            requestStoragePermission(user)
            val userEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            userEditor.putString("user", Gson().toJson(user))
            userEditor.apply()

            val tokenEditor = PreferenceManager.getDefaultSharedPreferences(this).edit()
            tokenEditor.putString("token", user.oauthToken)
            tokenEditor.apply()
            // Setting the field makes refreshPurchases take its query branch instead of the branch
            // for a null user.
            this.user = user
            username = user.username
            refreshPurchases()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a non-cancelable progress dialog and runs queryPurchases after 1000 ms. The
     * no-argument Handler posts to the current thread's looper, which is the main thread here.
     */
    override fun refresh() {
        progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"))
        progressDialog.setTitleText("Please wait.We checking data..")
        progressDialog.setCancelable(false)
        progressDialog.show()
        Handler().postDelayed({ queryPurchases() }, 1000)
    }

    /**
     * Builds the same progress dialog as refresh but neither shows it nor sets cancelable.
     * registerVip2 calls show itself.
     */
    fun buildLoadingDialog() {
        progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"))
        progressDialog.setTitleText("Please wait.We checking data..")
    }

    private fun checkConnectivity() {
        // Purchases are refreshed before the reachability checks, which wait for ping processes
        // and so run on their own thread. Failing either host shows the error dialog, which ends
        // the activity.
        refreshPurchases()
        Thread {
            // Each check blocks for up to five seconds, which is why this runs on its own thread.
            // || stops at the first failed host and skips the second ping.
            if (!pingHost(System.getProperty("gamebooster.ping.host", "b-api.provider.example")) || !pingHost(System.getProperty("gamebooster.ping.host", "lic.vendor.example"))) {
                runOnUiThread {
                    showConnectionError()
                }
            }
        }.start()
    }

    /**
     * Registers one purchase from the billing listener. The token is always recorded first. In
     * subscription mode it makes sure a device id is stored under "uuid", records the exact SKU
     * under its tier, updates the upgrade screen's label, registers with server mode 1 and
     * acknowledges. In coin mode it only registers with server mode 2 and acknowledges.
     */
    private fun handlePurchase(sku: String, purchase: Purchase?) {
        try {
            var sub = "NO"
            var goldMember = "gold_mem"
            var titaniumMember = "titanium_mem"
            var diamondMember = "diamond_mem"
            // A null purchase still goes through registration, with an empty order id and an empty
            // token.
            val orderId = purchase?.orderId ?: ""
            val purchaseToken = purchase?.purchaseToken ?: ""

            purchaseTokens.add(purchaseToken)
            if (billingMode == 0) {
                // Fills "uuid" on first use with ANDROID_ID, falling back to a random UUID if that
                // lookup throws. Later reads then get the stored value.
                val imei = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("uuid", "")!!
                if (imei.isEmpty()) {
                    var uuid = UUID.randomUUID().toString()
                    try {
                        uuid = Settings.Secure.getString(
                            contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    PreferenceManager.getDefaultSharedPreferences(this)
                        .edit { putString("uuid", uuid) }
                }
                // Checked as diamond, then titanium, then gold, and the first match wins. skus[0]
                // records the exact variant, for example "diamond_mem_3", rather than the tier
                // name.
                if (sku.contains(diamondMember)) {
                    diamondMember = purchase?.skus?.get(0) ?: "diamond_mem"
                    purchasedSkus.add(diamondMember)
                    sub = "Diamond Member"
                } else if (sku.contains(titaniumMember)) {
                    titaniumMember = purchase?.skus?.get(0) ?: "titanium_mem"
                    sub = "Titanium Member"
                    purchasedSkus.add(titaniumMember)
                } else if (sku.contains(goldMember)) {
                    goldMember = purchase?.skus?.get(0) ?: "gold_mem"
                    sub = "Gold Member"
                    purchasedSkus.add(goldMember)
                }

                // sub stays "NO" when the SKU matches no tier, and that value is passed on to the
                // fragment.
                try {
                    val fm = supportFragmentManager.findFragmentByTag("UpgradeFragment")
                    if (fm is UpgradeFragment) {
                        fm.updateSubscribesCurrent(sub)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // ANDROID_ID is only the default here. Since "uuid" was filled above, the stored
                // value is the one sent.
                val uuid =
                    Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val imei2 =
                    PreferenceManager.getDefaultSharedPreferences(this).getString(
                        "uuid",
                        uuid
                    )!!
                registerVip2(
                    sku,
                    imei2,
                    purchaseToken,
                    orderId,
                    1
                )
                // Only completed, not yet acknowledged purchases are acknowledged. Pending ones,
                // allowed by enablePendingPurchases, are registered but not acknowledged here.
                // Play refunds purchases that stay unacknowledged.
                if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        // The acknowledgement result is ignored.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { }
                    }
                }
            } else {
                // The coin path skips the uuid setup and the fragment update, and only registers
                // and acknowledges.
                val uuid =
                    Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val imei2 =
                    PreferenceManager.getDefaultSharedPreferences(this).getString(
                        "uuid",
                        uuid
                    )!!
                registerVip2(
                    sku,
                    imei2,
                    purchaseToken,
                    orderId,
                    2
                )
                if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Receives every purchase update from billingClient. On OK with a list, each purchase is
     * handled on the UI thread using its first SKU. Cancellations and errors are ignored.
     */
    private val purchaseListener =
        PurchasesUpdatedListener { responseCode, purchases ->
            if (responseCode.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                runOnUiThread {
                    for (p in purchases) {
                        handlePurchase(p.skus[0], p)
                    }
                }
            } else if (responseCode.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            } else {
            }
        }

    /**
     * Sets up the screen and billing. The blocking progress dialog stays until refreshPurchases or
     * checkOrder2 dismisses it, or until a failed billing setup finishes the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Restores username and userId before billing setup finishes, so account-id comparisons in
        // refreshPurchases see the saved user.
        val userString = PreferenceManager.getDefaultSharedPreferences(this)
            .getString("user", null)
        if (userString != null) {
            user = Gson().fromJson(userString, User::class.java)
            user?.let {
                username = it.username
                userId = it.userId
            }
        }
        progressView = findViewById(R.id.progressBar)
        progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        progressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"))
        progressDialog.setTitleText("Please wait.We checking data..")
        progressDialog.setCancelable(false)
        progressDialog.show()
        // The first access to the lazy billingClient builds it here, with purchaseListener
        // attached.
        billingClient.startConnection(object :
            BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only a successful setup moves on to the purchase refresh and server
                    // reachability checks.
                    checkConnectivity()
                } else {
                    Toast.makeText(this@LoginActivity, billingResult.debugMessage, Toast.LENGTH_SHORT)
                        .show()
                    // Any non-OK setup shows the library's debug message and closes the activity.
                    runOnUiThread {
                        progressDialog.dismissWithAnimation()
                        finish()
                    }
                }
            }

            // Only shows a message. Nothing here reconnects, so later billing calls depend on the
            // connection state at that time.
            override fun onBillingServiceDisconnected() {
                Toast.makeText(
                    this@LoginActivity,
                    "Payment System Error.Please reopen app and try again!",
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Ends the billing connection before the activity is torn down.
     */
    override fun onDestroy() {
        billingClient.endConnection()
        super.onDestroy()
    }

    /**
     * Closes every dialog that might be showing so none stays bound to a paused window. Exceptions
     * from dismissing are ignored.
     */
    override fun onPause() {
        super.onPause()
        try {
            progressDialog.dismiss()
            limitDialog?.dismiss()
            errorDialog?.dismiss()
            loadingDialog?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Opens the Play Store subscription management page. A missing handler for the link is only
     * logged.
     */
    private fun openSubscriptionSettings() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions")
                )
            )
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun launchBillingFlow(skuDetails: SkuDetails): Int {
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
        if (!skipAccountId) {
            flowParams.setObfuscatedAccountId(username).setObfuscatedProfileId(userId.toString())
        }
        return billingClient.launchBillingFlow(this, flowParams.build()).responseCode
    }

    /**
     * Asks the license server about an order that carries no account id. On "success" the order's
     * username is recorded as active. If that username is this user, the matching SKU becomes
     * currentSku and the upgrade screen's label is updated. Any non-null reply or error dismisses
     * the progress dialog.
     */
    private fun checkOrder2(orderId: String) {
        GameApiClient.getInstance().getLicenseService().checkOrder(orderId)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ purchase ->
                if (purchase != null) {
                    if (purchase.status == "success") {
                        activeAccountIds.add(purchase.userName)
                        try {
                            if (purchase.userName == username) {
                                // The token index selects the SKU through the parallel lists. An
                                // unknown token gives -1, which throws and is recorded by the
                                // catch below.
                                val index = purchaseTokens.indexOf(purchase.purchaseToken)
                                currentSku = purchasedSkus[index]
                                if (supportFragmentManager.findFragmentByTag("UpgradeFragment") is UpgradeFragment) {
                                    val fm = supportFragmentManager.findFragmentByTag("UpgradeFragment") as UpgradeFragment
                                    fm.updateSubscribesCurrent(getMembershipName(currentSku))
                                }
                                // An order with no external account id and no cancellation time
                                // (<= 0) sets skipAccountId, so later flows from this activity
                                // send no account identifiers.
                                if (purchase.obfuscatedExternalAccountId == null && purchase.userCancellationTimeMillis <= 0L) {
                                    skipAccountId = true
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                    // observeOn already delivers to the main thread, so runOnUiThread runs this
                    // immediately.
                    runOnUiThread {
                        progressDialog.dismissWithAnimation()
                    }
                }
            }, { error ->
                error.printStackTrace()
                runOnUiThread {
                    progressDialog.dismissWithAnimation()
                }
            })
    }

    /**
     * Sends a purchase to the license server. For a success with mode 1 (subscription), it
     * schedules the alarm, stores the waiting state and the order id, sets setIpaSuccess, opens
     * LicenseActivity and finishes. Mode 2 shows the message and finishes. A non-1 status shows
     * the admin-contact error and stays. A network failure caches the transaction and shows the
     * connection error.
     */
    private fun registerVip2(
        pk: String,
        imei: String,
        token: String,
        orderId: String,
        mode: Int
    ) {
        // If no user is stored, the default "" makes Gson return null, so the user access below
        // throws. handlePurchase's catch records that.
        val userString =
            PreferenceManager.getDefaultSharedPreferences(this).getString("user", "")
        val json = Gson()
        val user = json.fromJson(userString, User::class.java)
        // Replaces the progressDialog field, so the dismissals in the callbacks close this new
        // instance.
        buildLoadingDialog()
        progressDialog.show()
        GameApiClient.getInstance().getLicenseService().registerVip(
            user.oauthToken, user.username, pk, imei, token, orderId
        )
            ?.enqueue(object :
                retrofit2.Callback<VerifyPay> {
                override fun onResponse(
                    call: retrofit2.Call<VerifyPay>,
                    response: retrofit2.Response<VerifyPay>
                ) {
                    try {
                        progressDialog.dismissWithAnimation()
                        val verifyPay = response.body()
                        if (verifyPay != null) {
                            // Only isStatus 1 counts as accepted. A null body does nothing except
                            // the dismissal above.
                            if (verifyPay.isStatus == 1) {
                                if (mode == 1) {
                                    val scheduler = AlarmScheduler(this@LoginActivity)
                                    scheduler.schedule()
                                    // wait_active and wait_content are the same keys that logout
                                    // removes, so they last only for the current session.
                                    PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                                        .edit { putBoolean("wait_active", true) }
                                    PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                                        .edit { putString("wait_content", verifyPay.msg) }
                                    // Keyed by user id, for example userId 42 gives "42_order_id",
                                    // so order ids of different accounts on one device do not
                                    // overwrite each other.
                                    PreferenceManager.getDefaultSharedPreferences(this@LoginActivity)
                                        .edit { putString("${user.userId}_order_id", orderId) }
                                    PurchaseManager.instance
                                        .setIpaSuccess(this@LoginActivity, true)
                                    Toast.makeText(
                                        this@LoginActivity,
                                        verifyPay.msg,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    startActivity(
                                        Intent(
                                            this@LoginActivity,
                                            LicenseActivity::class.java
                                        )
                                    )
                                    finish()
                                } else {
                                    Toast.makeText(
                                        this@LoginActivity,
                                        verifyPay.msg,
                                        Toast.LENGTH_LONG
                                    ).show()
                                    val isUpgradeShown =
                                        supportFragmentManager.findFragmentByTag("UpgradeFragment") is UpgradeFragment
                                    finish()
                                }
                            } else {
                                Toast.makeText(
                                    this@LoginActivity,
                                    this@LoginActivity.getString(R.string.has_error_contact_admin),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }

                override fun onFailure(
                    call: retrofit2.Call<VerifyPay>,
                    t: Throwable
                ) {
                    try {
                        progressDialog.dismissWithAnimation()
                        Toast.makeText(
                            this@LoginActivity,
                            this@LoginActivity.getString(R.string.has_error_contact_admin),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        FirebaseCrashlytics.getInstance().recordException(t)
                        t.printStackTrace()
                        // Saves every value needed to resend this registration later. mContext is
                        // set on the shared cache before the insert.
                        val transCache = Transsaction()
                        transCache.pk = pk
                        transCache.imei = imei
                        transCache.token = token
                        transCache.orderId = orderId
                        transCache.username = user.username
                        transCache.oauthToken = user.oauthToken
                        TransListCache.instance.mContext = this@LoginActivity
                        TransListCache.instance.insertTransaction(transCache)
                        // The error dialog's BACK button finishes the activity.
                        this@LoginActivity.showConnectionError()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            })
    }

    /**
     * Callers pass the upgrade's title, which fills both the title and the message. The positive
     * button opens the Play subscription page and the negative button only closes the dialog.
     */
    private fun showLimitedDialog(sku: String) {
        limitDialog = FancyGifDialog.Builder(this)
            .setTitle("Package $sku has been limited")
            .setMessage("Package $sku has been limited. You can cancel at Subscriptions Manager or subscribe others package to continue")
            .setNegativeText("Cancel")
            .setPositiveColor("#4CAF50")
            .setPositiveText("Subscriptions Manager")
            .setNegativeColor("#FFA9A7A8")
            .setImageResource(R.drawable.notification)
            .setCancelable(true)
            .setPositiveListener { openSubscriptionSettings() }
            .setNegativeListener { }
        limitDialog?.show()
    }

    /**
     * Built on first access, in onCreate's startConnection. Every purchase update goes to
     * purchaseListener, and enablePendingPurchases lets pending purchases be delivered.
     */
    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(this)
            .setListener(purchaseListener)
            .enablePendingPurchases()
            .build()
    }
    /**
     * Purchase tokens parallel to purchasedSkus. handlePurchase also appends one token for each
     * incoming purchase.
     */
    private val purchaseTokens = ArrayList<String>()
    /**
     * The exact SKU owned under this username, or "" when none. refreshPurchases clears the two
     * lists but does not reset this field.
     */
    private var currentSku = ""
    /**
     * Account ids collected from device purchases and from checkOrder2 replies. Entries are
     * appended with add, so one id can appear more than once.
     */
    private val activeAccountIds = ArrayList<String>()
    private val ownedAccountIds = ArrayList<String>()
    /**
     * Set by checkOrder2 and reset at the start of each refreshPurchases. While true, billing
     * flows attach no account or profile ids.
     */
    private var skipAccountId = false

    /**
     * Rebuilds purchase state from the Play account and then picks the screen. Without a user it
     * simply shows an empty UpgradeFragment. With a user, purchased subscriptions of the three
     * tiers fill the parallel lists, the one under this username sets the label and currentSku,
     * and orders with no account id go to checkOrder2.
     */
    fun refreshPurchases() {
        skipAccountId = false
        purchaseTokens.clear()
        purchasedSkus.clear()
        if (user != null) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { responseCode, skuDetailsList ->
                var membership = ""
                val orderIds = ArrayList<String>()
                // Without an App.token or any purchases nothing is collected, so membership stays
                // "" unless the stored user is VIP.
                if (App.token.isNotEmpty() && skuDetailsList.isNotEmpty()) {
                    for (s in skuDetailsList) {
                        val sku = s.skus[0]
                        val accountId = s.accountIdentifiers?.obfuscatedAccountId ?: ""
                        if (accountId.isNotEmpty()) {
                            activeAccountIds.add(accountId)
                        }
                        // A purchased subscription with no account id cannot be matched locally,
                        // so its order id is resolved by the server in checkOrder2.
                        if (accountId == "" && s.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            orderIds.add(s.orderId)
                        }
                        // Every purchased subscription of a tier is listed whoever owns it, and
                        // only the one under username sets membership. Example: gold under another
                        // account and diamond under username gives purchasedSkus [gold, diamond]
                        // and currentSku diamond.
                        if (sku.contains("gold_mem") && s.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            if (accountId == username) {
                                membership = "Gold Member"
                                currentSku = sku
                            }
                            purchasedSkus.add(sku)
                            purchaseTokens.add(s.purchaseToken)
                        } else if (sku.contains("titanium_mem") && s.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            if (accountId == username) {
                                membership = "Titanium Member"
                                currentSku = sku
                            }
                            purchasedSkus.add(sku)
                            purchaseTokens.add(s.purchaseToken)
                        } else if (sku.contains("diamond_mem") && s.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            if (accountId == username) {
                                membership = "Diamond Member"
                                currentSku = sku
                            }
                            purchasedSkus.add(sku)
                            purchaseTokens.add(s.purchaseToken)
                        }
                    }
                }
                // Each checkOrder2 call dismisses the progress dialog when it finishes, so the
                // dismissal here happens only when there is nothing to check.
                if (orderIds.isNotEmpty()) {
                    orderIds.forEach {
                        checkOrder2(it)
                    }
                } else {
                    runOnUiThread { progressDialog.dismissWithAnimation() }
                }
                // VIP status comes from the stored user, not the Play account. "VIP" becomes the
                // label only when no subscription under this username was found.
                var isVip = false
                try {
                    val userString =
                        PreferenceManager.getDefaultSharedPreferences(this)
                            .getString("user", "")
                    if (!userString.isNullOrEmpty()) {
                        val json = Gson()
                        val user = json.fromJson(
                            userString,
                            User::class.java
                        )
                        if (user != null && user.isVip) {
                            isVip = true
                            if (membership.isEmpty()) {
                                membership = "VIP"
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    runOnUiThread {
                        // An intent extra of "logout" ends the session instead of showing the
                        // upgrade screen, once: a later login keeps its session.
                        if (intent.getBooleanExtra("logout", false)) {
                            Toast.makeText(this, "Session login end. Please login again.", Toast.LENGTH_SHORT).show()
                            intent.removeExtra("logout")
                            logout()
                        } else {
                            // The tier label and VIP flag go to the fragment as arguments.
                            // checkOrder2 replies can arrive later and update the label through
                            // updateSubscribesCurrent.
                            val fragment = UpgradeFragment()
                            val bundle = Bundle()
                            bundle.putString("subscribesCurrent", membership)
                            bundle.putBoolean("isVip", isVip)
                            fragment.arguments = bundle
                            showFragment(fragment, "UpgradeFragment")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // With no user there is nothing to query, so the screen is shown with empty arguments.
            runOnUiThread { progressDialog.dismissWithAnimation() }
            val fragment = UpgradeFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            showFragment(fragment, "UpgradeFragment")
        }
    }

    /**
     * Shows a non-cancelable error dialog whose only button finishes the activity. It does nothing
     * once the activity is finishing.
     */
    fun showConnectionError() {
        if (isFinishing) {
            return
        }
        errorDialog = FancyGifDialog.Builder(this)
            .setTitle("An Error Occurred!")
            .setMessage("There was an error while connecting to the server. Please contact admin or try to use VPN to connect.")
            .setPositiveColor("#FF4081")
            .setPositiveText("BACK")
            .setNegativeListener(null)
            .setImageResource(R.drawable.error_connect)
            .setCancelable(false)
            .setPositiveListener {
                errorDialog?.dismiss()
                finish()
            }
        errorDialog?.show()
    }

    /**
     * Replaces the content area and tags the fragment so findFragmentByTag can find it later. A
     * commit after the state is saved throws IllegalStateException, which is caught and printed
     * here.
     */
    fun showFragment(fragment: Fragment, tag: String) {
        try {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.content,
                    fragment,
                    tag
                ).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Tiers are checked as gold, titanium, then diamond, and anything else counts as "VIP".
     * Example: "diamond_mem_2" gives "Diamond Member", and "" gives "VIP".
     */
    private fun getMembershipName(sku: String): String {
        return if (sku.contains("gold_mem")) "Gold Member" else if (sku.contains("titanium_mem")) "Titanium Member" else if (sku.contains(
                "diamond_mem"
            )
        ) "Diamond Member" else "VIP"
    }

    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Runs one system ping and reports true only for exit code 0. On API 26 and newer it waits at
     * most five seconds and treats a timeout as -1. Older versions wait without a limit. It blocks
     * the calling thread, so it must not run on the main thread.
     */
    private fun pingHost(host: String): Boolean {
        println("executeCommand")
        val runtime = Runtime.getRuntime()
        try {
            val mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 $host")
            val mExitValue =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mIpAddrProcess.waitFor(5, TimeUnit.SECONDS)) mIpAddrProcess.exitValue() else -1 //time out -> -1
                } else {
                    mIpAddrProcess.waitFor()
                }
            // Kills the ping process if it is still running after a timeout.
            mIpAddrProcess.destroy()
            println(" mExitValue $mExitValue")
            return mExitValue == 0
        } catch (e: InterruptedException) {
            e.printStackTrace()

        } catch (e: Exception) {
            e.printStackTrace()
            println(" Exception:$e")
        }
        return false
    }

    /**
     * Switches from the subscription identified by oldToken to the new SKU. With
     * IMMEDIATE_AND_CHARGE_FULL_PRICE the change takes effect at once and the full price of the
     * new plan is charged. Account ids are attached under the same skipAccountId rule as
     * launchBillingFlow.
     */
    private fun launchUpdateFlow(skuDetails: SkuDetails, oldToken: String): Int {
        val updateParams =
            BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(
                oldToken
            ).setReplaceSkusProrationMode(
                BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_FULL_PRICE
            ).build()
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
            .setSubscriptionUpdateParams(updateParams)
        if (!skipAccountId) {
            flowParams.setObfuscatedAccountId(username).setObfuscatedProfileId(userId.toString())
        }
        return billingClient.launchBillingFlow(this, flowParams.build()).responseCode
    }

    /**
     * Dexter passes each result to both listeners. One shows an explanation dialog when permission
     * is denied, and LicensePermissionListener decides what screen comes next.
     */
    private fun requestStoragePermission(user: User) {
        val backDialogPermissionListener: PermissionListener =
            DialogOnDeniedPermissionListener.Builder.withContext(this)
                .withTitle("Storage permission!")
                .withMessage("WRITE STORAGE permission is needed to create a license for you")
                .withButtonText(android.R.string.ok)
                .withIcon(R.mipmap.ic_launcher)
                .build()
        val compositePermissionListener =
            CompositePermissionListener(
                backDialogPermissionListener,
                LicensePermissionListener(user, this)
            )
        Dexter.withContext(this)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(compositePermissionListener)
            .check()
    }

    /**
     * Chooses the next step after the storage permission result. VIP users are welcomed and the
     * activity finishes, and on a grant their license is written first. Non-VIP users get
     * UpgradeFragment whether or not permission was granted.
     */
    class LicensePermissionListener(private val user: User, private val activity: LoginActivity) :
        PermissionListener {
        override fun onPermissionDenied(response: PermissionDeniedResponse) {
            if (user.isVip) {
                Toast.makeText(activity, "Wellcome VIP Member!", Toast.LENGTH_SHORT).show()
                activity.finish()
            } else {
                activity.showFragment(UpgradeFragment(), "UpgradeFragment")
            }
        }

        override fun onPermissionGranted(response: PermissionGrantedResponse) {
            try {
                if (user.isVip) {
                    Toast.makeText(activity, "Wellcome VIP Member!", Toast.LENGTH_SHORT).show()
                    // Writes only when the license is non-empty and the directory exists,
                    // overwriting "vendor.license" in it. The "writeLicense" flag is set only
                    // after the write returns. If the write throws, the catch below skips finish.
                    if (user.license.isNotEmpty()) {
                        val extension = "vendor"
                        val folder = LicenseStorage.getLicenseDir(activity)
                        if (folder != null) {
                            val licensePath = File(folder.absolutePath + "/$extension.license")
                            licensePath.writeText(user.license)
                            PreferenceManager.getDefaultSharedPreferences(activity).edit {
                                putBoolean(
                                    "writeLicense",
                                    true
                                )
                            }
                        }
                    }

                    activity.finish()
                } else {
                    activity.showFragment(UpgradeFragment(), "UpgradeFragment")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onPermissionRationaleShouldBeShown(
            permission: PermissionRequest,
            token: PermissionToken
        ) {
        }
    }

    /**
     * After a refresh, looks for a purchased subscription whose account id equals username. For a
     * stored non-VIP user holding one, it asks the game service to recheck that order. If the
     * server now reports VIP, the activity opens LicenseActivity and finishes. With no purchases
     * or no App.token the progress dialog is simply dismissed.
     */
    fun queryPurchases() {
        try {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { responseCode, skuDetailsList ->
                if (skuDetailsList.isNotEmpty()) {
                    if (App.token.isNotEmpty()) {
                        var ownPurchase: Purchase? = null
                        try {
                            for (s in skuDetailsList) {
                                val identifierAccountId = s.accountIdentifiers?.obfuscatedAccountId
                                val accountId: String
                                if (identifierAccountId != null) {
                                    accountId = identifierAccountId
                                    ownedAccountIds.add(accountId)
                                } else {
                                    accountId = ""
                                }
                                // The last matching purchase in the list wins when several match.
                                if (accountId != "" && accountId == username && s.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    ownPurchase = s
                                }
                            }
                        } catch (e: Exception) {
                        }
                        try {
                            val vipUserString =
                                PreferenceManager.getDefaultSharedPreferences(this)
                                    .getString("user", "")!!
                            var vipUser: User? = null
                            if (vipUserString.isNotEmpty()) {
                                val json = Gson()
                                vipUser = json.fromJson(
                                    vipUserString,
                                    User::class.java
                                )
                            }
                            // A stored user who is already VIP needs no recheck, so nothing is
                            // sent.
                            if (vipUser != null && !vipUser.isVip) {
                                val postData = InfoPurchase()
                                if (ownPurchase != null) {
                                    postData.orderId = ownPurchase.orderId
                                    // "recheck" with the order id and stored device id lets the
                                    // server re-evaluate this order for the user.
                                    postData.type = "recheck"
                                    postData.imei = PreferenceManager.getDefaultSharedPreferences(
                                            this
                                        )
                                            .getString("uuid", "")
                                    GameApiClient.getInstance().getGameService()
                                            .updateInfoUser(postData)
                                            ?.subscribeOn(Schedulers.io())
                                            ?.observeOn(AndroidSchedulers.mainThread())
                                            ?.subscribe({
                                                progressDialog.dismiss()
                                                val data = it.data
                                                if (data != null && data.isVip) {
                                                    startActivity(
                                                        Intent(
                                                            this,
                                                            LicenseActivity::class.java
                                                        )
                                                    )
                                                    finish()
                                                }
                                            }, {
                                                FirebaseCrashlytics.getInstance().recordException(it)
                                                it.printStackTrace()
                                            })
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    } else {
                        progressDialog.dismiss()
                    }
                } else {
                    progressDialog.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the FCM token and the device language, for example "en", to the game service for this
     * user id. The optional callback is told the outcome on the main thread. If building the
     * request throws, the error is ignored and the callback is never called.
     */
    private fun updateFcmToken(userId: String, token: String, callback: Callback?) {
        try {
            val postData = FcmRequest()
            postData.tokenFcm = token
            postData.lng = Locale.getDefault().language
            GameApiClient.getInstance().getGameService().updateFcm(userId, postData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        callback?.onSuccess()
                    }, {
                        FirebaseCrashlytics.getInstance().recordException(it)
                        callback?.onFailure()
                    })
        } catch (e: Exception) {
        }
    }

    /**
     * Result hook for updateFcmToken. logout uses it to clear the session only after the server
     * call has finished.
     */
    interface Callback {
        fun onSuccess()

        fun onFailure()
    }
}
