/*
 * Runs the app's main screen, which has a swipeable pager kept in step with a bottom navigation
 * bar and a side drawer, and starts checks for remote config, store updates, notification
 * permission and subscription state. onCreate wires the views and starts the billing connection
 * and the config request. Once billing connects, restoreUser reads the saved user and
 * queryPurchases looks for an active subscription owned by that username, which pushSubscription
 * reports to the server. Each onResume calls checkVip, which fetches the current user, stores the
 * VIP flag through PurchaseManager, merges server fields into the user JSON kept under "user" in
 * default shared preferences, and may ask for storage permission so LicenseWriteListener can write
 * the license file. The billing connection and both Rx requests are released in onDestroy.
 */
package com.dranorex.gamebooster

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.dranorex.gamebooster.data.model.BaseResponse
import com.dranorex.gamebooster.data.model.ConfigApp
import com.dranorex.gamebooster.data.model.InfoPurchase
import com.dranorex.gamebooster.data.model.User
import com.dranorex.gamebooster.ui.game_manager.GameManagerActivity
import com.dranorex.gamebooster.ui.login.LoginActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import app.util.LicenseStorage
import app.network.GameApiClient
import app.purchase.PurchaseManager
import app.MainPagerAdapter
import cn.pedant.SweetAlert.SweetAlertDialog
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Locale

/**
 * Holds two copies of the user: localUser, parsed from preferences at creation, and
 * currentUserObject, the latest server answer from checkVip.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Purchases made or changed while the screen is open arrive here and are not acted on, so
     * subscriptions are picked up only by queryPurchases after billing setup and by checkVip.
     */
    private val purchaseListener = PurchasesUpdatedListener { billingResult, list ->
        //on purchase update
    }
    lateinit var btnMenu : ImageView
    lateinit var btnGameManager: TextView
    lateinit var tvTitle: TextView
    lateinit var bottomNavigation: BottomNavigationView
    lateinit var pager : ViewPager2
    /**
     * Side drawer built near the end of onCreate; btnMenu's click lambda reads it only when
     * tapped, after it has been assigned.
     */
    lateinit var resultMenu : Drawer
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var adapter : MainPagerAdapter
    /**
     * Created on first use, which is the startConnection call in onCreate; the same client serves
     * queryPurchases and is closed in onDestroy.
     */
    private val billingClient by lazy {
        BillingClient.newBuilder(this).setListener(purchaseListener).enablePendingPurchases().build()
    }
    /**
     * Holds the latest VIP check; each onResume replaces it with a new request, and onDestroy
     * disposes whichever is current.
     */
    private var checkVIPSubscription : Disposable? = null
    private var checkAppConfigSubscription : Disposable? = null
    /**
     * Set by restoreUser from the saved user; handlePurchases matches purchase account identifiers
     * against it, so it matches nothing while still empty.
     */
    private var username: String = ""
    /**
     * Gets every non-null account identifier seen by handlePurchases; entries pile up across
     * calls, duplicates included.
     */
    private var accountIds: ArrayList<String> = ArrayList()
    /**
     * Parsed once in onCreate; pushSubscription sends a purchase only while this is non-null and
     * not VIP, and checkVip's rewrite of the saved user does not refresh it.
     */
    private var localUser: User? = null
    private var currentUserObject: User? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts the remote config request before the layout is set; its result is delivered
        // through the main-thread scheduler after onCreate has returned, so the update dialog it
        // may show sits over a ready screen.
        checkAppConfig()
        val sharePreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Until app_intro_skip is stored as true, the intro screen is launched on each creation,
        // while this activity still finishes its own setup underneath.
        if (!sharePreferences.getBoolean("app_intro_skip", false)) {
            val introIntent = Intent(this, IntroFirstActivity::class.java)
            startActivity(introIntent)
        }
        MobileAds.initialize(this)
        setContentView(R.layout.activity_main)
        // Only an OK setup result leads to restoring the user and querying subscriptions; any
        // other code, or a disconnect, leaves purchases unchecked for this launch.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    restoreUserAsync()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
        // Corrupt or mismatched JSON only prints the error and leaves localUser null, which makes
        // pushSubscription do nothing.
        try {
            val savedUserJson = sharePreferences.getString("user", "")!!
            if (savedUserJson.isNotEmpty()) {
                localUser = Gson().fromJson(savedUserJson, User::class.java)
                localUser?.isVip
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        firebaseAnalytics =FirebaseAnalytics.getInstance(this)
        btnGameManager = findViewById(R.id.btnGameManager)
        tvTitle = findViewById(R.id.textView)
        btnMenu = findViewById(R.id.btnMenu)
        bottomNavigation = findViewById(R.id.bottomNavigation)
        pager = findViewById(R.id.pager)
        // Keeps up to four pages on each side alive, so with three pages none is recreated while
        // switching between them.
        pager.offscreenPageLimit = 4
        btnMenu.setOnClickListener { resultMenu.openDrawer() }
        btnGameManager.setOnClickListener { GameManagerActivity.start(this) }
        val resultMenuItem1: PrimaryDrawerItem =
            PrimaryDrawerItem().withIdentifier(1L).withSelectable(false).withName(getString(R.string.menu_game_box)).withTextColorRes(R.color.color_red)
        val resultMenuItem3: PrimaryDrawerItem = PrimaryDrawerItem().withTextColorRes(R.color.color_red).withSelectable(false).withIdentifier(3L).withName(getString(R.string.feeback))
        val resultMenuItem4: PrimaryDrawerItem = PrimaryDrawerItem().withTextColorRes(R.color.color_red).withSelectable(false).withIdentifier(4L).withName(getString(R.string.share_friend))
        val headerBuilder = AccountHeaderBuilder()
            .withActivity(this)
            .withHeaderBackground(R.color.color_red)
            .withTextColorRes(R.color.md_white_1000)
            .withHeightDp(150)
        // The header title is chosen once from the stored purchase flag; a later change made by
        // checkVip shows only after the activity is created again.
        if (PurchaseManager.instance.isIpaSuccess(this)) {
            headerBuilder.addProfiles(
                ProfileDrawerItem().withName(getString(R.string.menu_game_booster_pro))
                    .withIcon(R.drawable.superball)
            )
        } else {
            headerBuilder.addProfiles(
                ProfileDrawerItem().withName(getString(R.string.app_name))
                    .withIcon(R.drawable.superball)
            )
        }



        val header = headerBuilder.build()
        val menuBuilder = DrawerBuilder()
            .withActivity(this)
            .withAccountHeader(header).withDrawerWidthDp(270)
            .addDrawerItems(resultMenuItem1, DividerDrawerItem(), resultMenuItem3, DividerDrawerItem(), resultMenuItem4)
            .withOnDrawerItemClickListener { view, position, item ->
                onResultMenuItemClick(view, position, item)
            }
        resultMenu = menuBuilder.build()
        adapter = MainPagerAdapter(this)
        pager.adapter = adapter
        // Mirrors swipes onto the bottom bar and title; page 2 hides the title and is reached here
        // by swiping, since the bar's page_3 opens the login screen instead of moving the pager.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Reset first so that leaving the page which hides the title shows it again.
                tvTitle.visibility = View.VISIBLE
                when (position) {
                    0 -> {
                        bottomNavigation.menu.findItem(R.id.page_1).isChecked = true
                        tvTitle.setText("Boost Games")
                    }
                    1 -> {
                        bottomNavigation.menu.findItem(R.id.page_2).isChecked = true
                        tvTitle.setText("Boost Internet")
                    }
                    2 -> {
                        bottomNavigation.menu.findItem(R.id.page_3).isChecked = true
                        tvTitle.visibility = View.INVISIBLE
                    }
                }
            }
        })
        // Taps on the bar move the pager, which in turn fires onPageSelected above and sets the
        // same title again.
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            onNavigationItemSelected(item)
        }
        pager.currentItem = 0

        checkForAppUpdate()
        // Runtime notification permission exists only from Android 13 (TIRAMISU); earlier versions
        // need no request.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        }
    }

    private fun restoreUserAsync() {
        try {
            // Posts to the main thread so restoreUser and the purchase query it starts run there,
            // whatever thread delivered the billing setup result.
            runOnUiThread {
                restoreUser()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the saved user from preferences again rather than using localUser, keeps its username
     * for purchase matching, then queries subscriptions; an empty string or a null parse result
     * skips the query.
     */
    private fun restoreUser() {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val savedUser = sharedPrefs.getString("user", "")!!
        if (savedUser.isNotEmpty()) {
            val userConfig = Gson().fromJson(savedUser, User::class.java)
            if (userConfig != null) {
                username = userConfig.username
                userConfig.isVip
                queryPurchases()
            }
        }
    }

    /**
     * Does nothing if already granted. When the system reports a rationale is due, the request is
     * launched only after the user taps Agree in an explanation dialog; otherwise the system
     * prompt is launched directly.
     */
    private fun requestNotificationPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS)) { // explain the permission before asking again
                    MaterialDialog(this)
                        .title(text = "Alert")
                        .message(text = "Notification permission is required, to show notification")
                        .positiveButton(text = "Agree") {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }
                        .negativeButton(text = "Cancel"){}
                        .show()

                } else {
                    requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }
    /**
     * Registered as a field initializer, during construction, because the Activity Result API
     * requires registration before the activity is started; the grant result is not used.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { _ ->

        }

    /**
     * Ending the billing connection and disposing both Rx requests stops their callbacks from
     * reaching this activity after it is destroyed.
     */
    override fun onDestroy() {
        billingClient.endConnection()
        checkAppConfigSubscription?.dispose()
        checkVIPSubscription?.dispose()
        super.onDestroy()
    }

    /**
     * Runs on every return to the foreground, so VIP state is checked again each time, for example
     * after coming back from the login screen.
     */
    override fun onResume() {
        super.onResume()
        checkVip()
    }

    /**
     * Asks the server for the current user with the session token in App.token, then updates
     * preferences, the PurchaseManager flag and the license file. Any exception thrown while
     * building the request is swallowed.
     */
    private fun checkVip() {
        try {
            // With no token no server call is made and the stored purchase flag is cleared.
            if (App.token.isNotEmpty()) {
                // The flatMap unwraps the response so the subscriber gets the user object itself.
                checkVIPSubscription = GameApiClient.getInstance().getGameService().checkVIP()
                    .flatMap { baseResp: BaseResponse<com.dranorex.gamebooster.data.model.User> ->
                        return@flatMap Flowable.just(baseResp.data)
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ user: com.dranorex.gamebooster.data.model.User ->
                        currentUserObject = user
                        // wait_active is cleared on every successful answer, whether or not the
                        // user is VIP.
                        PreferenceManager.getDefaultSharedPreferences(this@MainActivity).edit {
                            putBoolean("wait_active", false)
                        }

                        if (user.isVip) {
                            PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
                                .edit {
                                    this.putBoolean("wait_active", false)
                                }
                            val licenseWritten = PreferenceManager.getDefaultSharedPreferences(this)
                                .getBoolean("writeLicense", false)
                            val licenseDir = LicenseStorage.getLicenseDir(this)
                            // Asks for storage permission only if a license directory is available
                            // and either no write has been recorded or the file is gone; for
                            // example writeLicense true but the file deleted asks again.
                            if (licenseDir != null &&
                                (!licenseWritten || !File(licenseDir.absolutePath + "/blackmod" + ".license").exists())
                            ) {
                                requestLicenseStoragePermission(user)
                            }
                            // The flag is stored after the permission request is started; the
                            // request itself finishes later through LicenseWriteListener.
                            PurchaseManager.instance.setIpaSuccess(this, true)
                        } else if (user.isVip == false) {
                            // A non-VIP answer clears the stored flag, so the drawer header
                            // reverts the next time the activity is created.
                            PurchaseManager.instance.setIpaSuccess(this, false)
                        }
                        // Copies just six account fields from the server into the saved user,
                        // keeping the rest, such as username, from the stored copy; a parse
                        // failure leaves the saved user unchanged.
                        val config1 = PreferenceManager.getDefaultSharedPreferences(this).getString("user", null)
                        if (config1 != null) {
                            try {
                                val config2 =
                                    Gson().fromJson(config1, User::class.java)
                                config2.isAdmin = currentUserObject!!.isAdmin
                                config2.isBanned = currentUserObject!!.isBanned
                                config2.isVip = currentUserObject!!.isVip
                                config2.oauthToken = currentUserObject!!.oauthToken
                                config2.isStaff = currentUserObject!!.isStaff
                                config2.bcoin = currentUserObject!!.bcoin
                                PreferenceManager.getDefaultSharedPreferences(this).edit {
                                    this.putString(
                                        "user",
                                        Gson().toJson(config2)
                                    )
                                }
                            } catch (e2: Exception) {
                                e2.printStackTrace()
                            }
                        }
                    }, { t: Throwable ->
                        FirebaseCrashlytics.getInstance().recordException(t)
                        // Besides the Crashlytics report above, a short error toast is shown; the
                        // stored VIP flag and saved user are left as they were.
                        Toast.makeText(this, getString(R.string.has_error_contact_admin), Toast.LENGTH_SHORT).show()
                        t.printStackTrace()
                    })
            } else {
                PurchaseManager.instance.setIpaSuccess(this, false)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Item 3 logs rate_app with the device's country and opens the store listing; item 4 logs
     * share_app and opens a text share chooser. Any other identifier does nothing here.
     */
    private fun onResultMenuItemClick(view: View?, pos: Int, item: IDrawerItem<*, *>): Boolean {
        when (item.identifier.toInt()) {
            3 -> {
                try {
                    val params = Bundle()
                    params.putString("location", Locale.getDefault().country)
                    firebaseAnalytics.logEvent("rate_app", params)
                    // If no app handles the market URI this throws, and the catch opens the web
                    // listing instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dranorex.gamebooster")))
                } catch (e: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dranorex.gamebooster")))
                }
            }
            // Any failure while sharing is swallowed, so the tap just has no visible effect.
            4 -> {
                try {
                    val params = Bundle()
                    params.putString("location", Locale.getDefault().country)
                    firebaseAnalytics.logEvent("share_app", params)
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content))
                    }
                    val shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_with))
                    startActivity(shareIntent)
                } catch (e: Exception) { }
            }
        }
        return true
    }

    /**
     * Uses Dexter to check write-storage permission for the given user; the outcome goes to both
     * listeners below.
     */
    private fun requestLicenseStoragePermission(user: User) {

        val dialogPermissionListener = DialogOnDeniedPermissionListener.Builder.withContext(this)
            .withTitle("Storage permission!")
            .withMessage("WRITE STORAGE permission is needed to create a license for you")
            .withButtonText(android.R.string.ok)
            .withIcon(R.mipmap.ic_launcher)
            .build()
        // The dialog listener explains a denial, while LicenseWriteListener writes the file on a
        // grant.
        val permissionListener = CompositePermissionListener(
            dialogPermissionListener,
            LicenseWriteListener(user, this)
        )
        Dexter.withContext(this)
            .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(permissionListener)

            .check()
    }

    private fun checkForAppUpdate() {

        // Initialize update manager
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        // Asynchronous lookup; only the success path is handled, so a failed lookup skips the
        // update without notice.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Check if the update is available and whether it is an immediate update
        appUpdateInfoTask.addOnSuccessListener { info ->
            startImmediateUpdate(appUpdateManager, info)
        }
    }

    /**
     * Starts the update flow only when isUpdateReadyForInstall approves the info; 33 is the
     * request code passed to it.
     */
    private fun startImmediateUpdate(
        appUpdateManager: AppUpdateManager, info: AppUpdateInfo) {
        // Use the information object to start the immediate update
        if (isUpdateReadyForInstall(info)) {
            // Request update with immediate type
            appUpdateManager.startUpdateFlowForResult(
                info, AppUpdateType.IMMEDIATE,
                this, 33 // Request code
            )

        }

    }

    /**
     * Both are required: an update must be available and Play must allow it as an immediate,
     * blocking update.
     */
    private fun isUpdateReadyForInstall(appUpdateInfo: AppUpdateInfo): Boolean {
        return appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
               appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
    }

    /**
     * Returns true for the two pager pages so the bar marks them selected; page_3 returns false,
     * keeping the current tab highlighted, and opens the login screen without moving the pager.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        tvTitle.visibility = View.VISIBLE
        when (item.itemId) {
            R.id.page_1 -> {
                pager.currentItem = 0
                tvTitle.setText("Boost Games")
                return true
            }
            R.id.page_2 -> {
                pager.currentItem = 1
                tvTitle.setText("Boost Internet")
                return true
            }
            R.id.page_3 -> {
                tvTitle.visibility = View.INVISIBLE
                LoginActivity.start(this)
                return false
            }
        }
        return false
    }

    /**
     * Closes the dialog first, then opens the store page for this app's own package, falling back
     * to the web listing when no app handles the market URI.
     */
    private fun openUpdateStore(dialog: SweetAlertDialog) {
        dialog.dismissWithAnimation()
        val appPackageName: String = packageName
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    /**
     * Fetches the app config once per creation; on success it may show the update dialog and
     * always stores the config in App.configApp.
     */
    private fun checkAppConfig() {
        checkAppConfigSubscription = GameApiClient.getInstance().getLicenseService().getAppConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ baseResp : BaseResponse<ConfigApp> ->
                val configApp = baseResp.data
                // Any server versionCode above 32 shows the dialog, so 33 shows it and 32 does
                // not; the config is saved below in both cases.
                if (configApp.versionCode > 32) {
                    showUpdateDialog(configApp = configApp)
                }
                App.configApp = configApp
            }, {
                // On failure, App.configApp is never set, and no update dialog appears.
                it.fillInStackTrace()
            })
    }

    /**
     * When foreUpdate is true the cancel button is hidden and touches outside do not close the
     * dialog; otherwise both dismiss it with no further action.
     */
    private fun showUpdateDialog(configApp: ConfigApp) {
        val dialogInstance =
            SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(configApp.titleUpdate)
                .setContentText(configApp.content)
                .setConfirmText("Ok. Update Now!")
                .showCancelButton(!configApp.foreUpdate)
                .setCancelClickListener { }
                .setConfirmClickListener {
                    openUpdateStore(it)
                }
        dialogInstance.setCanceledOnTouchOutside(!configApp.foreUpdate)
        dialogInstance.show()
    }

    /**
     * Queries only the "subs" product type, and the answer is passed on to handlePurchases.
     */
    private fun queryPurchases() {

        try {
            // A synchronous throw while issuing the query is only printed; failures reported
            // through the callback reach handlePurchases.
            billingClient.queryPurchasesAsync( "subs",
                object : PurchasesResponseListener {
                    override fun onQueryPurchasesResponse(
                        responseCode: BillingResult,
                        purchases: List<Purchase>
                    ) {
                        handlePurchases(responseCode, purchases)

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the purchase whose account identifier equals username and whose state is PURCHASED,
     * then passes it to pushSubscription. With purchases bob/PURCHASED and amy/PURCHASED and
     * username bob, bob's purchase is sent; if several match, the last one wins. Nothing runs when
     * the list is empty or there is no token, and the billing result is not checked.
     */
    private fun handlePurchases(billingResult: BillingResult, purchases: List<Purchase>) {
        if (purchases.isNotEmpty() && App.token.isNotEmpty()) {
            var purchase: Purchase? = null
            for (purchaseRaw in purchases) {
                var accountId = ""
                if (purchaseRaw.accountIdentifiers?.obfuscatedAccountId != null) {
                    accountId = purchaseRaw.accountIdentifiers?.obfuscatedAccountId!!
                    accountIds.add(accountId)
                }
                // The empty check keeps purchases with no account identifier from matching while
                // username is still empty.
                if (accountId != "" && accountId == username) {
                    if (purchaseRaw.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        purchase = purchaseRaw
                    }
                }
            }
            // purchase may still be null here, in which case pushSubscription sends nothing.
            try {
                pushSubscription(purchase)
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Reports a matched purchase to the server only while the locally saved user is not VIP,
     * labelled "recheck".
     */
    fun pushSubscription(purchase: Purchase?){
        if (localUser != null && !localUser!!.isVip) {
            val infoPurchase = InfoPurchase()
            if (purchase != null) {
                // Only the first product id of the purchase is sent.
                infoPurchase.productId = purchase.skus[0]
                infoPurchase.developerPayload = purchase.developerPayload
                infoPurchase.isAutoRenewing = purchase.isAutoRenewing
                infoPurchase.orderId = purchase.orderId
                infoPurchase.purchaseState = "PURCHASED"
                infoPurchase.packageName = purchase.packageName
                infoPurchase.purchaseToken = purchase.purchaseToken
                infoPurchase.purchaseTime = purchase.purchaseTime
                infoPurchase.userName = username
                infoPurchase.type = "recheck"
                // The uuid stored in preferences is sent, or an empty string if none was saved.
                infoPurchase.setImei(PreferenceManager.getDefaultSharedPreferences(this).getString("uuid", ""))
                // On success onPurchaseRecorded runs checkVip so the server's updated status
                // reaches preferences and PurchaseManager; errors go to logError.
                GameApiClient.getInstance().getGameService().updateInfoUser(infoPurchase)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ resp -> onPurchaseRecorded(resp) },
                        { e -> logError(e) })
            }
        }
    }

    /**
     * The response body is ignored; checkVip fetches the user again instead.
     */
    private fun onPurchaseRecorded(resp: BaseResponse<User?>) {
        checkVip()
    }

    private fun logError(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
        e.printStackTrace()
    }

    /**
     * Writes the user's license text to the license file once storage permission is granted;
     * denial and rationale are left to the dialog listener it is combined with.
     */
    private class LicenseWriteListener(private val currentUser: User, private val activity: MainActivity) : PermissionListener {
        override fun onPermissionGranted(response: PermissionGrantedResponse?) {
            try {
                // Writes only for a VIP user with a non-empty license string.
                if (currentUser!!.isVip && currentUser!!.license.length > 0) {
                    val licenseDir = LicenseStorage.getLicenseDir(activity)
                    if (licenseDir != null) {
                        // Creates the file if missing before writing; writeText then replaces any
                        // earlier contents.
                        if (!File(licenseDir.absolutePath + "/blackmod" + ".license").exists()
                        ) {
                            File(licenseDir.absolutePath + "/blackmod" + ".license")
                                .createNewFile()
                        }
                        File(licenseDir.absolutePath + "/blackmod" + ".license")
                            .writeText(currentUser!!.license)
                        // Recorded so checkVip stops asking for permission while the file still
                        // exists.
                        PreferenceManager.getDefaultSharedPreferences(activity)
                            .edit {
                                this.putBoolean(
                                    "writeLicense",
                                    true
                                )
                            }

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        }

        override fun onPermissionRationaleShouldBeShown(
            permission: PermissionRequest?,
            token: PermissionToken?
        ) {

        }
    }
}
