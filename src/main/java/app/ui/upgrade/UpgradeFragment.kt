/*
 * Shows a purchase screen with three subscription plans, three coin packs, the signed-in account,
 * the owned subscriptions and a waiting panel, all driven by fragment arguments and default shared
 * preferences. The host must implement Callback. onAttach stores it, and every purchase, login,
 * logout and refresh action is handed to it rather than done here. onViewCreated binds the views
 * and picks the visible panels from the stored "user" JSON and the "wait_active" flag. It fills
 * both lists only when not waiting. The two info tooltips share state through two nullable fields,
 * which the toggle methods and a touch listener spread over the whole view tree close and clear.
 */
package app.ui.upgrade

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.dranorex.gamebooster.App
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.model.Upgrade
import com.dranorex.gamebooster.data.model.User
import com.dranorex.gamebooster.ui.history.ListHistoryActivity
import com.dranorex.gamebooster.ui.license.LicenseActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.viewtooltip.ViewTooltip
import com.google.gson.Gson

class UpgradeFragment : Fragment() {
    lateinit var root: View
    lateinit var tvContent: TextView
    lateinit var btnInfoPk: View
    lateinit var btnInfoBcoin: View
    lateinit var btnLogin: View
    lateinit var btnClose: View
    lateinit var rcvUpgrade: RecyclerView
    lateinit var rcvCoinPurchase: RecyclerView
    lateinit var adapter: UpgradeListAdapter
    lateinit var adapterPurchase: UpgradeListAdapter
    lateinit var ctnWait: View
    /**
     * The open coin-info tooltip, or null when none is shown. showBcoinTooltip toggles it, and a
     * touch on any view other than the two info buttons closes and clears it.
     */
    private var bcoinTooltip: ViewTooltip.TooltipView? = null
    private var pkTooltip: ViewTooltip.TooltipView? = null
    lateinit var btnLogout: View
    lateinit var btnHistory: View
    lateinit var btnRefresh: View
    /**
     * Copied from the "isVip" argument in onViewCreated. It is false when there are no arguments.
     */
    private var vip = false
    lateinit var tvUsername: TextView
    lateinit var tvSubcribeCurrent: TextView
    lateinit var llSubs: View
    lateinit var llCoin: View
    lateinit var licenseManage: View
    /**
     * Set only in onAttach, and only when the host implements Callback. Reading this lateinit
     * property before it is set throws UninitializedPropertyAccessException.
     */
    lateinit var callback: Callback

    /**
     * The host implements this. The fragment only reports what the user chose and leaves billing,
     * session and reload work to the host.
     */
    interface Callback {
        fun logout()
        fun buyUpgrade(upgrade: Upgrade)
        fun buyCoinPack(upgrade: Upgrade)
        fun refresh()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a Callback leaves callback unset.
        if(context is Callback) {
            callback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_upgrade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit view fields are usable only after these lookups. Methods called from
        // outside, such as updateSubscribesCurrent, depend on onViewCreated having run.
        tvContent = view.findViewById(R.id.tvContent)
        ctnWait = view.findViewById(R.id.ctnWait)
        rcvUpgrade = view.findViewById(R.id.rcvUpgrade)
        rcvCoinPurchase = view.findViewById(R.id.rcvCoinPurchase)
        btnClose = view.findViewById(R.id.btnClose)
        btnLogout = view.findViewById(R.id.btnLogout)
        tvUsername = view.findViewById(R.id.tvUsername)
        tvSubcribeCurrent = view.findViewById(R.id.tvSubcribeCurrent)
        llCoin = view.findViewById(R.id.llCoin)
        llSubs = view.findViewById(R.id.llSubs)
        btnLogin = view.findViewById(R.id.btnLogin)
        btnHistory = view.findViewById(R.id.btnHistory)
        btnInfoBcoin = view.findViewById(R.id.btnInfoBcoin)
        btnInfoPk = view.findViewById(R.id.btnInfoPk)
        root = view.findViewById(R.id.root)
        licenseManage = view.findViewById(R.id.licenseManage)
        btnRefresh = view.findViewById(R.id.btnRefresh)



        btnRefresh.setOnClickListener { handleRefreshClick(it) }
        btnClose.setOnClickListener { handleCloseClick(it) }
        btnLogin.setOnClickListener { handleLoginClick(it) }
        btnHistory.setOnClickListener { openHistory(it) }
        licenseManage.setOnClickListener { openLicense(it) }

        // Arguments may be null. The safe calls then give a null subscription list and vip false,
        // so the else branch runs.
        val args = arguments
        val subscribesCurrent: String? = args?.getString("subscribesCurrent", "")
        vip = args?.getBoolean("isVip", false) ?: false
        // Owned subscriptions are listed only when a non-empty string and the VIP flag both
        // arrive. For example, isVip true with an empty string still shows "No".
        if (!subscribesCurrent.isNullOrEmpty() && vip) {
            tvSubcribeCurrent.text = getString(R.string.list_owned_subscriptions, subscribesCurrent)
            tvSubcribeCurrent.visibility = View.VISIBLE
            licenseManage.visibility = View.VISIBLE
        } else {
            licenseManage.visibility = View.GONE
            tvSubcribeCurrent.text = getString(R.string.list_owned_subscriptions, "No")
            // With an empty App.token the "No" line is hidden as well, so neither the line nor the
            // license entry shows.
            if (App.token.length > 0) {
                tvSubcribeCurrent.visibility = View.VISIBLE
            } else {
                tvSubcribeCurrent.visibility = View.GONE
            }
        }
        btnLogout.setOnClickListener { showLogoutDialog(it) }

        rcvUpgrade.layoutManager = LinearLayoutManager(context)
        rcvCoinPurchase.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL, false
        )

        // Each adapter gets its own click lambda. A row in the vertical list leads to a
        // subscription purchase, and a row in the horizontal list leads to a coin-pack purchase.
        adapter = UpgradeListAdapter(context) { upgrade: Upgrade -> onUpgradeSelected(upgrade) }
        adapterPurchase = UpgradeListAdapter(context) { upgrade: Upgrade -> onCoinPackSelected(upgrade) }
        rcvUpgrade.adapter = adapter
        rcvCoinPurchase.adapter = adapterPurchase

        // The user is stored as Gson JSON under "user". An empty value and an absent key both take
        // the else branch.
        val jsonUser = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("user", "")


        if (!jsonUser.isNullOrEmpty()) {
            val user = Gson().fromJson(jsonUser, User::class.java)
            val fullName = "Your Account: " + user.username

            tvUsername.text = fullName

            btnLogin.visibility = View.GONE
            btnHistory.visibility = View.VISIBLE

            // A banned account gets a dialog that cannot be cancelled. "Logout" goes through the
            // callback and "Skip" finishes the host activity, so back cannot dismiss the dialog
            // and leave the user on this screen.
            if (user.isBanned) {
                val message = getString(R.string.your_acc_banned)
                val dialog = MaterialDialog(requireContext())
                    .title(R.string.dialog_notify)
                    .cancelable(false)
                    .message(text = message)
                dialog.positiveButton(text = "Logout") {
                    callback.logout()
                }
                dialog.negativeButton(text = "Skip") {
                    activity?.finish()
                }
                dialog.show()
            }
        } else {
            tvUsername.visibility = View.GONE
            btnLogin.visibility = View.VISIBLE
            btnHistory.visibility = View.GONE
        }


        // When "wait_active" is set, the lists, coin row, subscription block and login button are
        // hidden and the waiting panel is shown. populateUpgrades is not called in this branch, so
        // both adapters stay empty.
        if (PreferenceManager.getDefaultSharedPreferences(context)?.getBoolean("wait_active", false)!!) {
            ctnWait.visibility = View.VISIBLE
            rcvUpgrade.visibility = View.GONE
            llCoin.visibility = View.GONE
            llSubs.visibility = View.GONE
            btnLogin.visibility = View.GONE
            val contentWait = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("wait_content", "")

            // When "wait_content" is empty, the text from the layout stays.
            if (contentWait!!.isNotEmpty()) {
                tvContent.text = contentWait
            }
        } else {
            ctnWait.visibility = View.GONE
            rcvUpgrade.visibility = View.VISIBLE
            llSubs.visibility = View.VISIBLE
            btnLogin.visibility = View.VISIBLE

            // "user" is read again to set the logout and login pair. This runs after the earlier
            // account block, so the btnLogin visibility set here is the one that stands. Logout
            // uses INVISIBLE, so it keeps its space in the layout.
            val userJson = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("user", "")

            if(userJson!!.isEmpty()) {
                btnLogout.visibility = View.INVISIBLE
                btnLogin.visibility = View.VISIBLE
            } else {
                btnLogout.visibility = View.VISIBLE
                btnLogin.visibility = View.GONE
            }


            populateUpgrades()
        }

        btnInfoPk.setOnClickListener { showPkTooltip(it) }
        btnInfoBcoin.setOnClickListener { showBcoinTooltip(it) }

        // Installed after the click listeners. Each touch listener returns false, so the touch is
        // not consumed and clicks still reach their views.
        attachTouchListener(root)
    }

    private fun handleCloseClick(view: View?) {
        activity?.finish()
    }

    /**
     * A login request is sent as an Upgrade made with the no-argument constructor, passed to
     * buyUpgrade with its default field values.
     */
    private fun handleLoginClick(view: View?) {
        callback.buyUpgrade(Upgrade())
    }

    /**
     * Walks the view tree depth-first from the given view. On every view except the two info
     * buttons, it installs a listener that closes both tooltips and nulls the fields.
     * setOnTouchListener replaces any touch listener already on a view. An exception inside one
     * call is printed and ends only that call's subtree, because each recursive call has its own
     * try block.
     */
    fun attachTouchListener(view: View) {
        try {
            // Touching anywhere except the info buttons closes the open tooltips
            if (view.id != R.id.btnInfoPk && view.id != R.id.btnInfoBcoin) {
                view.setOnTouchListener { _: View, _: MotionEvent ->
                    bcoinTooltip?.close()
                    pkTooltip?.close()

                    bcoinTooltip = null
                    pkTooltip = null
                    false
                }
            }

            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    attachTouchListener(view.getChildAt(i))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. Otherwise it logs and toasts the error
     * string, and if the error is user-recoverable it shows the resolution dialog with request
     * code 1. An exception also returns false, with a toast only when the exception has a message.
     */
    fun checkPlayServices(): Boolean {
        try {
            val resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(requireContext().applicationContext)
            if (resultCode != ConnectionResult.SUCCESS) {
                Log.e("Ads", "Google Play Services not available: " + GooglePlayServicesUtil.getErrorString(resultCode))
                Toast.makeText(
                    context,
                    "Google Play Services not available: " + GooglePlayServicesUtil.getErrorString(resultCode),
                    Toast.LENGTH_LONG
                ).show()
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, requireActivity(), 1)?.show()
                }
                return false
            }
            return true
        } catch (e: Exception) {
            if (e.message != null) {
                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
            }
            return false
        }
    }


    /**
     * The other tooltip is closed and its field cleared first. A second press on this button closes
     * the held tooltip and clears the field; otherwise a new one is built and stored.
     */
    private fun showPkTooltip(view: View) {
        bcoinTooltip?.close();
        bcoinTooltip = null

        if(pkTooltip != null) {
            pkTooltip?.close()
            pkTooltip = null
        } else {
            // autoHide is passed false, so the tooltip stays until it is clicked, a touch lands
            // elsewhere, or the button toggles it. The text comes from App.configApp when that is
            // non-null, otherwise from the fixed string.
            pkTooltip = ViewTooltip.on(this, btnInfoPk)
                .autoHide(false, 4000)
                .corner(30)
                .clickToHide(true)
                .color(ContextCompat.getColor(requireContext(), R.color.md_black_1000))
                .position(ViewTooltip.Position.BOTTOM)
                .text(
                    if (App.configApp == null) "Upgrade PREMIUM " else App.configApp!!.tooltipSubs
                )
                .show()
        }
    }

    /**
     * Works like showPkTooltip for the coin button. It closes the plan tooltip first and then
     * toggles its own, so these methods never leave both fields holding a tooltip.
     */
    private fun showBcoinTooltip(view: View) {
        pkTooltip?.close();
        pkTooltip = null

        if(bcoinTooltip != null) {
            bcoinTooltip?.close()
            bcoinTooltip = null
        } else {
            bcoinTooltip = ViewTooltip.on(this, btnInfoBcoin)
                .autoHide(false, 4000)
                .corner(30)
                .clickToHide(true)
                .color(ContextCompat.getColor(requireContext(), R.color.md_black_1000))
                .position(ViewTooltip.Position.BOTTOM)
                .text(
                    if (App.configApp == null) "With Bcoin you can use to buy game vip" else App.configApp!!.tooltipBcoin
                )
                .show()
        }
    }


    /**
     * Opens purchase history. The button is visible only when a user JSON is stored.
     */
    private fun openHistory(view: View) {
        startActivity(Intent(requireContext(), ListHistoryActivity::class.java))
    }

    private fun openLicense(view: View) {
        startActivity(Intent(requireContext(), LicenseActivity::class.java))

    }

    /**
     * The reload is left entirely to the host.
     */
    private fun handleRefreshClick(view: View?) {
        callback.refresh()
    }


    /**
     * Only the agree button reaches callback.logout. The cancel button has an empty handler.
     */
    private fun showLogoutDialog(view: View) {
        val dialog = MaterialDialog(requireContext())
            .title(R.string.logout)
            .message(R.string.do_you_logout)
        dialog.positiveButton(R.string.all_agree) {
            callback.logout()
        }
        dialog.negativeButton(R.string.all_cancel) { }
        dialog.show()
    }


    /**
     * A plan is passed to the host only after checkPlayServices returns true. On failure the user
     * sees its toast or dialog and nothing is bought.
     */
    private fun onUpgradeSelected(upgrade: Upgrade) {
        if (this.checkPlayServices()) {
            callback.buyUpgrade(upgrade)
        }
    }

    private fun onCoinPackSelected(upgrade: Upgrade) {
        if (this.checkPlayServices()) {
            callback.buyCoinPack(upgrade)
        }
    }

    /**
     * Called from outside once the view exists, because it writes the lateinit views. Exceptions
     * are printed instead of propagated. Any non-empty value other than "NO" shows the list and
     * the license entry and hides the waiting panel, without checking vip. An empty string or "NO"
     * falls back to the "No" text, as in onViewCreated.
     */
    fun updateSubscribesCurrent(subscribesCurrent: String) {
        try {
            if (!subscribesCurrent.isEmpty() && !subscribesCurrent.equals("NO")) {
                tvSubcribeCurrent.text = getString(R.string.list_owned_subscriptions, subscribesCurrent)
                tvSubcribeCurrent.visibility = View.VISIBLE
                licenseManage.visibility = View.VISIBLE
                ctnWait.visibility = View.GONE

            } else {
                licenseManage.visibility = View.GONE
                tvSubcribeCurrent.text = getString(R.string.list_owned_subscriptions, "No")

                if (App.token.length > 0) {
                    tvSubcribeCurrent.visibility = View.VISIBLE
                } else {
                    tvSubcribeCurrent.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds both lists locally from fixed values. Nothing is fetched. The plans are added as
     * Gold, Diamond, Titanium with ids 2, 0 and 1, so an id does not match its list position. The
     * coin packs use ids 3 to 5 and use the same string for pk and productId.
     */
    fun populateUpgrades() {
        val upgrades = ArrayList<Upgrade>()
        val upgrade1 = Upgrade()
        upgrade1.id = 2
        upgrade1.title = "Gold Member"
        upgrade1.pk = "1_month"
        upgrade1.productId = "gold_mem"
        upgrade1.price = "$7.99 for 1 months"
        upgrade1.res = R.drawable.diamond
        upgrades.add(upgrade1)

        val upgrade3 = Upgrade()
        upgrade3.id = 0
        upgrade3.title = "Diamond Member"
        upgrade3.pk = "3_month"
        upgrade3.productId = "diamond_mem"
        upgrade3.price = "$19.99 for 3 months"
        upgrade3.res = R.drawable.diamond
        upgrades.add(upgrade3)

        val upgrade2 = Upgrade()
        upgrade2.id = 1
        upgrade2.pk = "12_month"
        upgrade2.productId = "titanium_mem"
        upgrade2.title = "Titanium Member"
        upgrade2.price = "$79.99 for 12 months"
        upgrade2.res = R.drawable.diamond
        upgrades.add(upgrade2)

        // adapter must already exist, so this runs only after onViewCreated has created the
        // adapters.
        adapter.setUpgrades(upgrades)

        val upgrades2 = ArrayList<Upgrade>()
        val upgrade21 = Upgrade()
        upgrade21.id = 3
        upgrade21.pk = "100_coin"
        upgrade21.title = "100 BCoins"
        upgrade21.productId = "100_coin"
        upgrade21.price = "Purchase $100 for 100 BCoins"
        upgrade21.res = R.drawable.ic_coin


        upgrades2.add(upgrade21)
        val upgrade22 = Upgrade()
        upgrade22.id = 4
        upgrade22.pk = "150_coin"
        upgrade22.productId = "150_coin"
        upgrade22.title = "150 BCoins"
        upgrade22.price = "Purchase $150 for 150 BCoins"
        upgrade22.res = R.drawable.ic_coin
        upgrades2.add(upgrade22)

        val upgrade23 = Upgrade()
        upgrade23.id = 5
        upgrade23.pk = "300_coin"
        upgrade23.productId = "300_coin"
        upgrade23.title = "300 BCoins"
        upgrade23.price = "Purchase $300 for 300 BCoins"
        upgrade23.res = R.drawable.ic_coin
        upgrades2.add(upgrade23)

        // The coin packs go to the horizontal adapter, whose click lambda calls
        // onCoinPackSelected.
        adapterPurchase.setUpgrades(upgrades2)
    }

    /**
     * Only calls the superclass. The view and tooltip fields keep their references.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
