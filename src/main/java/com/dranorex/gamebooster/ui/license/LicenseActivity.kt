/*
 * Shows the user's license records: it loads them from the game service, fills the summary from
 * the first record, lists the records that carry a user agent, and lets the user download or reset
 * the license. onCreate binds the views and listeners, parses the stored user and calls
 * loadLicenses. RxJava results return on the main thread to the load and reset handlers, and a
 * finished reset reloads the list. When no license arrives and a wait message is stored, a timer
 * polls the order status, and a VIP reply ends the wait and reloads. State shared between steps
 * lives in the default SharedPreferences.
 */
package com.dranorex.gamebooster.ui.license

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.provider.DocumentsContract
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranorex.gamebooster.App
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.model.BaseResponse
import com.dranorex.gamebooster.data.model.InfoPurchase
import com.dranorex.gamebooster.data.model.User
import com.dranorex.gamebooster.data.model.UserLicense
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.CompositePermissionListener
import com.karumi.dexter.listener.single.DialogOnDeniedPermissionListener
import com.karumi.dexter.listener.single.PermissionListener

import cn.pedant.SweetAlert.SweetAlertDialog
import com.afollestad.materialdialogs.MaterialDialog

import app.removePreference
import app.util.LicenseStorage
import app.license.list.LicenseAdapter
import app.network.GameApiClient
import app.purchase.PurchaseManager

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Holds the views bound in onCreate, the parsed user, the license being shown, and the handles of
 * the running requests and the poll timer, which onDestroy releases.
 */
class LicenseActivity : AppCompatActivity() {
    private lateinit var rcvHistory: RecyclerView
    private lateinit var btnClose: View
    private lateinit var progressBar2: View
    private lateinit var textView20: View
    private lateinit var tvValidFrom: TextView
    private lateinit var tvValidTo: TextView
    private lateinit var tvLastReset: TextView
    private lateinit var textView23: TextView
    private lateinit var tvTotalDeviceActive: TextView
    private lateinit var tvTotalResetLicense: TextView
    private lateinit var btnDownloadLicense: View
    private lateinit var btnResetLicense: View
    private lateinit var swRefresh: SwipeRefreshLayout
    private lateinit var tvHowToUse: View
    private lateinit var youtube_webview: WebView
    private lateinit var tvTitleVideo: View
    private lateinit var btnViewYoutube: View
    private lateinit var tvWaitVip: TextView
    private lateinit var btnRefresh: View
    private lateinit var llScreenWait: View
    private lateinit var progressBar3: View
    private lateinit var tvpathDownload: TextView
    private lateinit var llLoading: View
    private lateinit var llNote: View
    private lateinit var tvNote: TextView
    private lateinit var llScreenError: View
    private lateinit var progressBar5: View
    private lateinit var btnRefreshError: View
    /**
     * Created anew by showProgressDialog for each reset, and dismissed by onResetResponse,
     * onResetError or onDestroy.
     */
    private var progressDialog: SweetAlertDialog? = null
    /**
     * Handle of the latest order recheck from checkOrderStatus. Each timer tick overwrites it, so
     * onDestroy disposes only the last one.
     */
    var orderDisposable: Disposable? = null
    /**
     * Assigned only in startWaitTimer, which callers invoke only while this is null, and never set
     * back to null after cancel. At most one timer is therefore started per activity instance.
     */
    var waitTimer: CountDownTimer? = null
    /**
     * Parsed in onCreate from the stored user JSON. It stays null when that entry is missing or
     * empty, and then order rechecks and the order id cleanup are skipped.
     */
    private var user: User? = null
    /**
     * First record of the latest successful load; the download, save and reset handlers read it.
     */
    private var license: UserLicense? = null
    /**
     * Shared by loadLicenses and resetLicense, so each new request replaces the handle of the
     * previous one.
     */
    private var licenseDisposable: Disposable? = null
    private lateinit var adapter: LicenseAdapter

    /**
     * Opens the link with a plain ACTION_VIEW intent and lets the system pick the handler.
     */
    private fun openGuideLink(link: String, view: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }

    /**
     * Picks the save path by platform level. Android 11 (API R) and later hand the text to the
     * document picker, and the result arrives in createDocumentLauncher. Older versions go through
     * saveLicenseFile and its storage permission. A missing license or missing license text only
     * gives a toast, and any exception is only printed.
     */
    private fun onDownloadLicenseClick(view: View) {
        try {
            val licenseFile = license?.getLicenseFile()
            if (licenseFile != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    // Asks the user to create a new text document with a suggested name; the
                    // launcher writes the content once a location is chosen.
                    val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TITLE, "example.license")
                        putExtra(DocumentsContract.EXTRA_INITIAL_URI, "")
                    }
                    createDocumentLauncher.launch(intent)
                } else {
                    saveLicenseFile(licenseFile)
                }
            } else {
                Toast.makeText(this@LicenseActivity, "Not Found License!", Toast.LENGTH_SHORT)
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies the field into a local val so the null check holds for the whole block. While resets
     * remain, the user must confirm first. For example, total 1 and max 3 gives "You still have 2
     * license reset", and Agree calls resetLicense. When the total has reached or passed the max,
     * the request goes out at once with no dialog.
     */
    private fun onResetLicenseClick(view: View) {
        val license = this.license
        if (license != null) {
            val totalReset: Int = license.getTotalReset().toInt()
            val maxReset: Int = license.getMaxReset().toInt()
            if (totalReset < maxReset) {
                val builder = MaterialDialog(this)
                builder.title(text = "Reset License")
                builder.message(text = "You still have " + (maxReset - totalReset) + " license reset, are you sure you want to continue?")
                builder.positiveButton(text = "Agree") { resetLicense() }
                builder.negativeButton(text = "Cancel")
                builder.show()
            } else {
                resetLicense()
            }
        }
    }

    /**
     * Swipe-to-refresh reloads the list; onLicensesLoaded and onLicensesError both turn the
     * refresh spinner off.
     */
    private fun onRefreshSwipe() {
        loadLicenses()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * Shows the wait screen's spinner before reloading; onLicensesLoaded hides it again.
     */
    private fun onRefreshClick(view: View) {
        progressBar3.visibility = View.VISIBLE
        loadLicenses()
    }

    /**
     * Opens the guide in a Custom Tab with a black toolbar. The link comes from the app config,
     * with a fixed guide address used when the config or its link is null.
     */
    private fun onHowToUseClick(view: View) {
        val linkGuideLicense: String = App.configApp?.linkGuideLicense
            ?: "https://guide.example/help/how-to-use-vip-mod-with-example-license/"
        val builder = CustomTabsIntent.Builder()
        val defaultColors: CustomTabColorSchemeParams = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(Color.parseColor("#000000"))
            .build()
        builder.setDefaultColorSchemeParams(defaultColors)
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(this, Uri.parse(linkGuideLicense))
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity reaches
     * STARTED, as registerForActivityResult requires. Only RESULT_OK with a returned URI leads to
     * any write.
     */
    private val createDocumentLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            try {
                val uri = result.data?.data
                if (uri != null) {
                    // Writes the license text as UTF-8 into the chosen document. Whenever a
                    // license is loaded, it also sets the writeLicense flag and shows the
                    // completion text and toast. Any exception in this block ends in a save error
                    // toast.
                    val os = contentResolver.openOutputStream(uri)
                    if (this.license != null) {
                        if (os != null) {
                            os.write(license!!.getLicenseFile().toByteArray(Charsets.UTF_8))
                        }
                        os?.close()
                        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                        val preferencesEditor = preferences.edit()
                        preferencesEditor.putBoolean("writeLicense", true)
                        preferencesEditor.apply()
                        tvpathDownload.visibility = View.VISIBLE
                        tvpathDownload.text =
                            HtmlCompat.fromHtml("File Save Completed", HtmlCompat.FROM_HTML_MODE_COMPACT)
                        Toast.makeText(this, "File Save Completed", Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(this, "File Save Error", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Closes the reset dialog and spinner and shows any server message. It then reloads, so the
     * reset count and device list reflect the new state.
     */
    private fun onResetResponse(response: BaseResponse<UserLicense>) {
        progressDialog?.dismissWithAnimation()
        progressBar2.visibility = View.GONE
        if (response.msg != null) {
            Toast.makeText(this@LicenseActivity, response.msg, Toast.LENGTH_SHORT).show()
        }
        loadLicenses()
    }

    /**
     * A failed reset closes the dialog and then the screen itself. The toast carries the exception
     * message, or nothing in its place when the message is null.
     */
    private fun onResetError(e: Throwable) {
        e.fillInStackTrace()
        progressDialog?.dismissWithAnimation()
        finish()
        progressBar2.visibility = View.GONE
        Toast.makeText(
            this,
            "Reset Error " + (e.message ?: "") + ".Please contact us. Thanks",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Shows the error screen's spinner and retries the load; a successful load hides both that
     * spinner and the error screen.
     */
    private fun onRetryErrorClick(view: View) {
        progressBar5.visibility = View.VISIBLE
        loadLicenses()
    }

    /**
     * Handles one order recheck result. A VIP user ends the wait: wait_active turns false, the
     * order id key for the reply's user id is removed, the purchase flag is set, the timer stops
     * and the licenses reload. A non-VIP reply only clears the purchase flag, and polling
     * continues on the next tick.
     */
    private fun onOrderChecked(response: BaseResponse<User?>) {
        val user = response.data as User?
        if (user != null) {
            if (user.isVip) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                val preferencesEditor = preferences.edit()
                preferencesEditor.putBoolean("wait_active", false)
                preferencesEditor.apply()
                val currentPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                currentPreferences.removePreference("${user.userId}_order_id")
                PurchaseManager.instance.setIpaSuccess(this, true)
                if (waitTimer != null) waitTimer!!.cancel()
                loadLicenses()
            } else {
                PurchaseManager.instance.setIpaSuccess(this, false)
            }
            // Save User
            val userString = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("user", null)
            // Copies the reply's status fields (admin, banned, VIP, token, staff, coin balance)
            // onto the stored user JSON and writes it back, keeping its other fields as stored. A
            // parse failure only prints the trace.
            if (userString != null) {
                try {
                    val userNew = Gson()
                        .fromJson(userString, User::class.java)
                    userNew.isAdmin = user.isAdmin
                    userNew.isBanned = user.isBanned
                    userNew.isVip = user.isVip
                    userNew.oauthToken = user.oauthToken
                    userNew.isStaff = user.isStaff
                    userNew.bcoin = user.bcoin
                    val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                    val preferencesEditor = preferences.edit()
                    preferencesEditor.putString(
                        "user",
                        Gson().toJson(userNew)
                    )
                    preferencesEditor.apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A failed recheck stops the poll timer entirely, reports to Crashlytics and prints the trace.
     * Because waitTimer stays set, no new timer starts in this activity instance.
     */
    private fun onOrderCheckError(e: Throwable) {
        if (waitTimer != null) waitTimer!!.cancel()
        FirebaseCrashlytics.getInstance().recordException(e)
        e.printStackTrace()
    }

    /**
     * Resets every loading indicator and the error screen before branching, so each outcome starts
     * from the same view state. Null data shows the error screen. An empty list shows the wait
     * screen or closes the screen. A non-empty list fills the summary from its first record.
     */
    private fun onLicensesLoaded(response: BaseResponse<List<UserLicense>>) {
        swRefresh.isRefreshing = false
        progressBar2.visibility = View.GONE
        progressBar3.visibility = View.GONE
        llLoading.visibility = View.GONE
        progressBar5.visibility = View.GONE
        llScreenError.visibility = View.GONE
        val licenses = response.data as List<UserLicense>?
        if (licenses != null) {
            if (licenses.isEmpty()) {
                // No license
                val waitContent = PreferenceManager.getDefaultSharedPreferences(this)
                    .getString("wait_content", "")
                // With a stored wait message, shows the wait screen and starts polling unless a
                // timer already exists. With none, the screen closes after a toast.
                if (waitContent != null && waitContent.isNotEmpty()) {
                    tvWaitVip.text = waitContent
                    llScreenWait.visibility = View.VISIBLE
                    if (waitTimer == null) {
                        startWaitTimer()
                    }
                } else {
                    Toast.makeText(
                        this,
                        "Not Found Your License.Please try again or contact us. Thanks",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            } else {
                // Get Licenses
                if (user != null) {
                    val currentPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                    currentPreferences.removePreference("${user!!.userId}_order_id")
                }
                // Only the first record feeds the summary fields and the later download and reset
                // actions; all records count toward the device figures.
                license = licenses[0]
                // Show the first license
                if (license != null) {
                    tvValidFrom.setText(license!!.getValidFrom())
                    tvValidTo.setText(license!!.getValidTo())
                    // The note row, and the last-reset row with its label, are hidden when their
                    // text is null or empty.
                    if (license!!.getLog() == null || license!!.getLog()!!.isEmpty()) {
                        llNote.visibility = View.GONE
                    } else {
                        tvNote.setText(license!!.getLog())
                        llNote.visibility = View.VISIBLE
                    }
                    if (license!!.getLastReset() == null || license!!.getLastReset().isEmpty()) {
                        tvLastReset.visibility = View.GONE
                        textView23.visibility = View.GONE
                    } else {
                        tvLastReset.setText(license!!.getLastReset())
                        tvLastReset.visibility = View.VISIBLE
                        textView23.visibility = View.VISIBLE
                    }
                    // Shown as resets used over resets allowed, for example 1/3.
                    tvTotalResetLicense.setText(
                        license!!.getTotalReset()
                            .toString() + "/" + license!!.getMaxReset()
                            .toString()
                    )
                } else {
                    showErrorScreen()
                }

                // Counts records whose user agent is non-empty as active devices and lists only
                // those. For example, three records of which two have a user agent show 2/3 and
                // two rows.
                val keysActive: MutableList<UserLicense> = ArrayList()
                var countDeviceActive = 0
                for (userLicense in licenses) {
                    val userAgent = userLicense.getUserAgent()
                    if (userAgent != null && userAgent.length > 0) {
                        countDeviceActive = countDeviceActive + 1
                        keysActive.add(userLicense)
                    }
                }
                tvTotalDeviceActive.setText(countDeviceActive.toString() + "/" + licenses.size)
                textView20.visibility = View.GONE
                adapter.setLicenses(keysActive)
                // The video guide appears only when the app config exists and no device is active.
                // loadVideoGuide hides it again when the configured link is empty.
                val configApp = App.configApp
                if (configApp != null && countDeviceActive == 0) {
                    loadVideoGuide(configApp.videoGuide)
                } else {
                    youtube_webview.visibility = View.GONE
                    tvTitleVideo.visibility = View.GONE
                    btnViewYoutube.visibility = View.GONE
                }
                // Hiding the wait screen here means any non-empty result replaces it, even one
                // shown by an earlier empty load.
                llScreenWait.visibility = View.GONE
            }
        } else {
            showErrorScreen()
        }
    }

    /**
     * Mirrors the empty-list branch of onLicensesLoaded. With a stored wait message, the wait
     * screen shows and polling starts if no timer exists yet. Otherwise the screen closes and the
     * toast carries the exception message.
     */
    private fun onLicensesError(e: Throwable) {
        swRefresh.isRefreshing = false
        e.fillInStackTrace()
        progressBar2.visibility = View.GONE
        val waitContent = PreferenceManager.getDefaultSharedPreferences(this)
            .getString("wait_content", "")
        if (waitContent != null && waitContent.isNotEmpty()) {
            tvWaitVip.text = waitContent
            llScreenWait.visibility = View.VISIBLE
            if (waitTimer == null) startWaitTimer()
        } else {
            finish()
            Toast.makeText(
                this@LicenseActivity,
                "Get License error  " + (e.message ?: "") + ".Please try again or contact us. Thanks",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Loads the configured page into the WebView, which onCreate set up with JavaScript and an
     * in-app WebViewClient. It also wires the button to open the same link through openGuideLink.
     */
    private fun loadVideoGuide(videoGuide: String) {
        if (videoGuide.isNotEmpty()) {
            youtube_webview.loadUrl(videoGuide)
            youtube_webview.visibility = View.VISIBLE
            tvTitleVideo.visibility = View.VISIBLE
            btnViewYoutube.visibility = View.VISIBLE
            btnViewYoutube.setOnClickListener { view: View -> openGuideLink(videoGuide, view) }
        } else {
            youtube_webview.visibility = View.GONE
            btnViewYoutube.visibility = View.GONE
            tvTitleVideo.visibility = View.GONE
        }
    }

    /**
     * Only builds and styles the dialog; resetLicense shows it right after.
     */
    private fun showProgressDialog() {
        progressDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
        progressDialog?.progressHelper?.setBarColor(Color.parseColor("#A5DC86"))
        progressDialog?.setTitleText("Please wait...")
    }

    /**
     * Sends the reset request with the current time in milliseconds as a string, runs it on the IO
     * scheduler and handles the reply on the main thread. The request is sent only when a stored
     * user entry exists.
     */
    private fun resetLicense() {
        showProgressDialog()
        progressDialog?.show()
        val currentLong = System.currentTimeMillis()
        val userString = PreferenceManager.getDefaultSharedPreferences(this)
            .getString("user", null)
        if ((userString != null)) licenseDisposable = GameApiClient.getInstance().getGameService()
            .resetListLicense(currentLong.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: BaseResponse<UserLicense> -> this.onResetResponse(response) })
            { e: Throwable? -> this.onResetError(e!!) }
    }

    /**
     * Used for null data, a null first record and a missing stored user; the retry button goes
     * back through onRetryErrorClick.
     */
    private fun showErrorScreen() {
        llScreenError.visibility = View.VISIBLE
        progressBar5.visibility = View.GONE
        btnRefreshError.setOnClickListener { view: View -> onRetryErrorClick(view) }
    }

    /**
     * Save path for versions before Android 11. On newer versions it returns at once, because
     * onDownloadLicenseClick uses the document picker there.
     */
    private fun saveLicenseFile(licenseFile: String) {

        // Android 11+ saves through the document picker instead
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            return
        }

        // Shows an explanatory dialog when the permission is denied. It is combined below with the
        // listener that does the actual write.
        val dialogPermissionListener: DialogOnDeniedPermissionListener = DialogOnDeniedPermissionListener.Builder.withContext(this)
            .withTitle("Storage permission!")
            .withMessage("WRITE STORAGE permission is needed to create a license for you")
            .withButtonText(android.R.string.ok)
            .withIcon(R.mipmap.ic_launcher)
            .build()
        val permissionListener: PermissionListener =
            CompositePermissionListener(
                dialogPermissionListener,
                object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        // A null folder from LicenseStorage skips the write and shows a folder
                        // error toast instead.
                        val folder = LicenseStorage.getLicenseDir(this@LicenseActivity)
                        folder?.let {
                            val myFile = File(folder.absolutePath + "/example.license")
                            if (!myFile.exists()) {
                                myFile.createNewFile()
                            }
                            // writeText replaces any earlier content, so a repeated download
                            // overwrites the same file. On success, the writeLicense flag is set
                            // and the full path is shown in bold.
                            File(folder.absolutePath + "/example.license").writeText(
                                licenseFile
                            )
                            val preferences =
                                PreferenceManager.getDefaultSharedPreferences(this@LicenseActivity)
                            val preferencesEditor = preferences.edit()
                            preferencesEditor.putBoolean("writeLicense", true)
                            preferencesEditor.apply()
                            tvpathDownload.text = HtmlCompat.fromHtml(
                                "Download Completed. File saved to:<b>" + folder.absolutePath + "/example.license" + "</b>",
                                HtmlCompat.FROM_HTML_MODE_COMPACT
                            )
                            tvpathDownload.visibility = View.VISIBLE
                            Toast.makeText(
                                this@LicenseActivity,
                                "Download Completed. File saved to:" + folder.absolutePath + "/example.license",
                                Toast.LENGTH_LONG
                            ).show()
                        } ?: run {

                            Toast.makeText(
                                this@LicenseActivity,
                                "Create Folder license error! Please try again or contact us.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    // Denial is covered by the dialog listener and no rationale is shown, so these
                    // callbacks have no body.
                    override fun onPermissionDenied(response: PermissionDeniedResponse) {}
                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest,
                        token: PermissionToken
                    ) {
                    }
                })
        // Dexter requests the permission if needed and passes the outcome to the composite
        // listener.
        Dexter.withContext(this)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(permissionListener)
            .check()
    }

    /**
     * Rechecks the current user's stored order. It does nothing without a parsed user, or when no
     * non-empty order id is stored under the user id followed by _order_id. The request is sent
     * with type recheck, and its result goes to onOrderChecked or onOrderCheckError.
     */
    private fun checkOrderStatus() {
        if (user != null) {
            try {
                val info = InfoPurchase()
                val currentPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                val orderId = currentPreferences.getString("${user!!.userId}_order_id", "")
                if (orderId != null && orderId.isNotEmpty()) {
                    info.orderId = orderId
                    info.type = "recheck"
                    orderDisposable = GameApiClient.getInstance().getGameService().updateInfoUser(info)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(
                            { response: BaseResponse<User?> ->
                                this.onOrderChecked(
                                    response
                                )
                            }
                        ) { e: Throwable? ->
                            this.onOrderCheckError(
                                e!!
                            )
                        }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Binds every view and listener before loading, because the load callbacks touch these
     * lateinit fields, and the adapter must exist before onLicensesLoaded calls setLicenses. The
     * user is parsed only from a non-empty stored entry.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)
        rcvHistory = findViewById(R.id.rcvHistory)
        btnClose = findViewById(R.id.btnClose)
        progressBar2 = findViewById(R.id.progressBar2)
        textView20 = findViewById(R.id.textView20)
        tvValidFrom = findViewById(R.id.tvValidFrom)
        tvValidTo = findViewById(R.id.tvValidTo)
        tvLastReset = findViewById(R.id.tvLastReset)
        textView23 = findViewById(R.id.textView23)
        tvTotalDeviceActive = findViewById(R.id.tvTotalDeviceActive)
        tvTotalResetLicense = findViewById(R.id.tvTotalResetLicense)
        btnDownloadLicense = findViewById(R.id.btnDownloadLicense)
        btnResetLicense = findViewById(R.id.btnResetLicense)
        swRefresh = findViewById(R.id.swRefresh)
        tvHowToUse = findViewById(R.id.tvHowToUse)
        youtube_webview = findViewById(R.id.youtube_webview)
        tvTitleVideo = findViewById(R.id.textView28)
        btnViewYoutube = findViewById(R.id.btnViewYoutube)
        tvWaitVip = findViewById(R.id.tvWaitVip)
        btnRefresh = findViewById(R.id.btnRefresh)
        llScreenWait = findViewById(R.id.llScreenWait)
        progressBar3 = findViewById(R.id.progressBar3)
        tvpathDownload = findViewById(R.id.tvpathDownload)
        llLoading = findViewById(R.id.llLoading)
        llNote = findViewById(R.id.llNote)
        tvNote = findViewById(R.id.tvNote)
        llScreenError = findViewById(R.id.llScreenError)
        progressBar5 = findViewById(R.id.progressBar5)
        btnRefreshError = findViewById(R.id.btnRefreshError)
        btnClose.setOnClickListener { view -> onCloseClick(view) }
        btnRefresh.setOnClickListener { view -> onRefreshClick(view) }
        tvHowToUse.setOnClickListener { view -> onHowToUseClick(view) }
        btnDownloadLicense.setOnClickListener { view -> onDownloadLicenseClick(view) }
        btnResetLicense.setOnClickListener { view -> onResetLicenseClick(view) }
        swRefresh.setOnRefreshListener { onRefreshSwipe() }
        val userInfo = PreferenceManager.getDefaultSharedPreferences(this)
            .getString("user", "")
        if (userInfo != null && userInfo.isNotEmpty()) {
            user = Gson()
                .fromJson(userInfo, User::class.java)
        }
        rcvHistory.layoutManager = LinearLayoutManager(this)
        adapter = LicenseAdapter()
        rcvHistory.adapter = adapter
        // JavaScript is enabled for the guide page, and the matching lint warning is suppressed on
        // onCreate.
        youtube_webview.settings.javaScriptEnabled = true
        youtube_webview.webViewClient = WebViewClient()
        loadLicenses()
    }

    /**
     * Releases the dialog, both request handles and the poll timer so no callback reaches
     * destroyed views. Cleanup exceptions are swallowed so that super.onDestroy always runs.
     */
    override fun onDestroy() {
        try {
            progressDialog?.dismiss()
            licenseDisposable?.dispose()
            waitTimer?.cancel()
            orderDisposable?.dispose()
        } catch (e: Exception) {
            // Cleanup errors are ignored
        }
        super.onDestroy()
    }

    /**
     * Counts down fifteen minutes at a three-minute interval and runs checkOrderStatus on each
     * tick, roughly five times in all. The ticks come on the main thread, where the timer is
     * created. onFinish does nothing, so polling simply stops when the window ends.
     */
    private fun startWaitTimer() {
        val millisInFuture = TimeUnit.MINUTES.toMillis(15)
        val interval = TimeUnit.MINUTES.toMillis(3)
        waitTimer = object : CountDownTimer(millisInFuture, interval) {
            override fun onTick(millisUntilFinished: Long) {
                checkOrderStatus()
            }

            override fun onFinish() {}
        }
        (waitTimer as CountDownTimer).start()
    }

    /**
     * Fetches the license list with the current time in milliseconds as a string. The request is
     * sent only when a stored user entry exists; otherwise the error screen appears.
     */
    private fun loadLicenses() {
        val currentPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val userString = currentPreferences.getString("user", null)
        if ((userString != null)) licenseDisposable = GameApiClient.getInstance().getGameService()
            .getListLicense(System.currentTimeMillis().toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response: BaseResponse<List<UserLicense>> -> this.onLicensesLoaded(response) })
            { e: Throwable? ->
                this.onLicensesError(
                    e!!
                )
            }
        else showErrorScreen()
    }

}
