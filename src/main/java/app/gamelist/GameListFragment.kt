package app.gamelist

import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.github.lzyzsd.circleprogress.ArcProgress
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranorex.gamebooster.NotificationService
import com.dranorex.gamebooster.R
import com.dranorex.gamebooster.data.EventPurchaseSuccess
import com.dranorex.gamebooster.data.Game
import com.dranorex.gamebooster.data.GameListCache
import com.dranorex.gamebooster.data.ListConfigCache
import com.dranorex.gamebooster.data.model.MyAds
import com.dranorex.gamebooster.ui.boost.BoostActivity
import com.dranorex.gamebooster.ui.config.ConfigActivity
import com.dranorex.gamebooster.ui.home.BatInfoReceiver

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import app.VipManager
import app.purchase.PurchaseManager
import app.call.monitor.CallHandler
import lib.ramboost.core.booster.RamBooster
import listeners.ProcessListListener
import memory.ProcessInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

import java.util.concurrent.TimeUnit

class GameListFragment : Fragment(), SensorEventListener {
    private lateinit var adapter: GameListAdapter
    private lateinit var arcProgress: ArcProgress
    private lateinit var batInfoReceiver: BatInfoReceiver
    private var boostLevel = 0
    private var boosterButton: View? = null
    private lateinit var connectCallback: ConnectivityManager.NetworkCallback
    private lateinit var connectivityManager: ConnectivityManager
    private val columns = 4
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var gameList: RecyclerView? = null
    private var games = ArrayList<Game>()
    private var gosafeView: View? = null
    private var hasTempSensor = false
    private var interstitialAd: InterstitialAd? = null
    private var notifySwitch: SwitchCompat? = null
    private var pingHandler: Handler? = null
    private val pingIntervalMs = 4000L
    private var ramBooster: RamBooster? = null
    var scanCount = 0
    var scanFinished = false
    private lateinit var scanListener: ProcessListListener
    var selectedGame: Game? = null
    private var sensorManager: SensorManager? = null
    private var statusText: TextView? = null
    private var storageText: TextView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private lateinit var tempSensor: Sensor
    private var tempText: TextView? = null
    private lateinit var viewModel: GameViewModel
    private var wifiNameText: TextView? = null
    private var wifiText: TextView? = null
    lateinit var adsLabel: View
    
    // The ping waits for a process, so it runs on its own thread and not on the handler's.
    private val pingRunnable = Runnable {
        Thread { this@GameListFragment.pingNetwork() }.start()
    }

    private fun pingNetwork() {
        try {
            val startTime = System.currentTimeMillis()

            // The measured time covers starting the process plus the round trip, not only the ping
            // reply. On API 26+ the wait is capped at 3000 ms, and older versions wait with no
            // limit. Exit code 0 means a reply came back; no reply or a timeout is posted as -1.
            val process = Runtime.getRuntime().exec("/system/bin/ping -c 1 " + System.getProperty("gamebooster.ping.host", "8.8.8.8"))
            
            val replied = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                process.waitFor(3000, TimeUnit.MILLISECONDS) && process.exitValue() == 0
            } else {
                process.waitFor() == 0
            }
            process.destroy()

            val pingResult = if (replied) System.currentTimeMillis() - startTime else -1L

            postPingResult(pingResult)
        } catch (e: Exception) {
            e.printStackTrace()
            activity?.runOnUiThread {
                wifiText!!.setVisibility(View.GONE)
                wifiNameText!!.setVisibility(View.GONE)
            }
        }
    }

    private fun updateDeviceTemp() {
        try {
            if (!hasTempSensor)
                tempText!!.setText(getString(R.string.device_temp, batInfoReceiver.getTemperature().toString()))
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun setGames(arrayList: List<Game>){
        // The observed list must be an ArrayList. Any other List implementation throws
        // ClassCastException here.
        games = arrayList as ArrayList<Game>
    }

    fun onGamesLoaded(arrayList: List<Game>) {
        showGames(arrayList)
    }

    private fun onBoosterClick(view: View) {
        this.boostLevel = 5
        startActivity(Intent(getContext(), BoostActivity::class.java))
    }

    private fun onAdConfigLoaded(rootView: View, task: Task<*>) {
        val adsShow = FirebaseRemoteConfig.getInstance().getString("ads_show")
        // An empty "ads_show" value or a VIP user hides the promo view. If JSON parsing fails, the
        // exception is caught and the visibility stays as it was.
        if (adsShow.length > 0 && !VipManager.getInstance().isVip()) {
            try {
                val myAds = Gson().fromJson(adsShow, MyAds::class.java)

                if (myAds.isHidden) {
                    gosafeView!!.visibility = View.GONE

                } else {
                    val coverImage = rootView.findViewById<ImageView>(R.id.imageView15)
                    val nameText = rootView.findViewById<TextView>(R.id.textView16)
                    val contentText = rootView.findViewById<TextView>(R.id.textView17)
                    val buttonText = rootView.findViewById<TextView>(R.id.textView19)

                    Glide.with(requireContext()).load(Uri.parse(myAds.cover)).into(coverImage)
                    nameText.text = myAds.name
                    contentText.text = myAds.content
                    buttonText.text = myAds.nameBtn

                    gosafeView!!.setOnClickListener { view->
                        onAdClick(myAds, view)
                    }

                    gosafeView!!.visibility = View.VISIBLE

                    // The promo is hidden when its target app is already installed.
                    if (isPackageInstalled(myAds.appId, requireActivity().packageManager)) {
                        gosafeView!!.visibility = View.GONE
                    } else {
                        gosafeView!!.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            gosafeView!!.visibility = View.GONE
        }
    }

    private fun onAdClick(myAds: MyAds, view: View) {
        firebaseAnalytics!!.logEvent(myAds.name, Bundle())
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myAds.appId)))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + myAds.appId)))
        }
    }

    private fun onSwipeRefresh() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            viewModel.loadCategory(ApplicationInfo.CATEGORY_GAME)
        } else {
            viewModel.loadCategory(ApplicationInfo.FLAG_IS_GAME)
        }
    }

    private fun onNotifyToggled(button: CompoundButton, turnOnNotify: Boolean) {
        // The choice is saved before the service is started or stopped, so the switch restores the
        // same state next time.
        val edit = PreferenceManager.getDefaultSharedPreferences(context).edit()
        edit.putBoolean("turn_on_notification", turnOnNotify)
        edit.apply()
        if (turnOnNotify) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the service has to be started as a foreground service. Older
                // versions use a plain startService.
                ContextCompat.startForegroundService(requireContext(), Intent(context, NotificationService::class.java))
            } else {
                context?.startService(Intent(context, NotificationService::class.java))
            }
            onNotificationsEnabled()
        } else {
            context?.stopService(Intent(context, NotificationService::class.java))
        }
    }

    fun onNotificationsEnabled() {
    }

    fun onVersionChecked(version: String?) {
        // If no game is selected, the comparison is against null, so any non-null result opens the
        // store page.
        if (version != selectedGame?.version) {
            Toast.makeText(context, getString(R.string.have_new_update), Toast.LENGTH_SHORT).show()
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + selectedGame?.appPackage)))
            } catch (e: Exception) {
                e.printStackTrace()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + selectedGame?.appPackage)))
            }
        } else {
            if (!PurchaseManager.instance.isIpaSuccess(requireContext())) {
                // Users who haven't purchased see the interstitial 2 s after the "no update"
                // toast. Nothing happens if no ad has loaded.
                Handler().postDelayed({ showInterstitial() }, 2000)
            }
            try {
                Toast.makeText(context, getString(R.string.no_update), Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
            }
        }
    }

    private fun showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd!!.show(requireActivity())
        }
    }

    private fun retryLoadGames(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            viewModel.loadCategory(ApplicationInfo.CATEGORY_GAME)
        } else {
            viewModel.loadCategory(ApplicationInfo.FLAG_IS_GAME)
        }
    }

    /**
     * Every result schedules the next ping 4 s later. The chain keeps going until cancelPing
     * removes the pending runnable.
     */
    fun postPingResult(pingResult: Long) {
        activity?.runOnUiThread {
            showWifiPing(pingResult)
        }
        // pingHandler is created in onViewCreated and cleared in onDestroyView, so outside the
        // view's life a result is shown but no further ping is scheduled.
        pingHandler?.postDelayed(this.pingRunnable, pingIntervalMs)
    }

    private fun showWifiPing(pingResult: Long) {
        this.wifiNameText!!.text = if (pingResult < 0) "Unavailable" else "${pingResult} ms"
    }

    fun registerNetworkCallback() {
        try {
            // Only a network with both capabilities triggers these callbacks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager.requestNetwork(NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED).build(), connectCallback)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun runPingNow() {
        try {
            pingRunnable.run()
        } catch (e: Exception) {
        }
    }

    fun cancelPing() {
        try {
            pingHandler!!.removeCallbacks(pingRunnable)
        } catch (e: Exception) {
        }
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Request 3 comes from the Play button. Only on RESULT_OK is the selected game launched.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    var launchIntentForPackage: Intent? = null
                    if (selectedGame != null) {
                        val packageName = selectedGame!!.appPackage
                        if (packageName != null) {
                            launchIntentForPackage = activity?.packageManager?.getLaunchIntentForPackage(packageName)
                        }
                        if (launchIntentForPackage != null) {
                            startActivity(launchIntentForPackage)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == 5) {
        } else if(requestCode == 4) {
            if (!PurchaseManager.instance.isIpaSuccess(requireContext())) {
                try {
                    interstitialAd?.show(requireActivity())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                viewModel.loadCategory(ApplicationInfo.CATEGORY_GAME)
            } else {
                viewModel.loadCategory(ApplicationInfo.FLAG_IS_GAME)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // tempSensor is lateinit and only set when an ambient temperature sensor exists. Every
        // later use is guarded by hasTempSensor.
        sensorManager = (activity?.getSystemService(Context.SENSOR_SERVICE)) as SensorManager
        if (sensorManager!!.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
            tempSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE)!!
            hasTempSensor = true
        }
        viewModel = ViewModelProvider(this).get(GameViewModel::class.java)

    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        return layoutInflater.inflate(R.layout.list_game_fragment1, container, false)
    }

    /**
     * Undoes what onViewCreated registered, so a view made again (the fragment staying attached)
     * registers anew, and stops the ping chain with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            // This undoes the EventBus register(this) made at the end of onViewCreated.
            EventBus.getDefault().unregister(this)
            // This matches the registration condition in onViewCreated, so the receiver is never
            // unregistered without being registered.
            if (!this.hasTempSensor) {
                context?.unregisterReceiver(this.batInfoReceiver)
            }
        }catch (e: Exception) {}

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager.unregisterNetworkCallback(connectCallback);
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        cancelPing()
        pingHandler = null
    }

    override fun onDetach() {
        super.onDetach()
        try {
            // This ends the scan-status thread's loop.
            scanFinished = true;
            viewModel.clear()
        }catch (e: Exception) {}
    }

    /**
     * This runs on the main thread because of ThreadMode.MAIN. After a successful purchase, all ad
     * views are hidden for VIP users.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(eventPurchaseSuccess: EventPurchaseSuccess?) {
        try {
            if (VipManager.getInstance().isVip) {
                adsLabel.visibility = View.GONE
                gosafeView!!.visibility = View.GONE
                nativeAd!!.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause();
    }

    override fun onResume() {
        super.onResume();
    }

    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        try {
            var sensor = sensorEvent?.sensor
            // values[0] is in degrees Celsius.
            if (sensorEvent != null && sensor != null && sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                tempText!!.text = getString(R.string.device_temp, sensorEvent.values[0].toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
    }

    override fun onStart() {
        super.onStart()

        // ramBooster is created in onViewCreated, which runs before onStart. onStop clears the
        // listener with setProcessListListener(null).
        ramBooster!!.setProcessListListener(scanListener)
        activity?.runOnUiThread { updateDeviceTemp() }

        if(RamBooster.getProcessListListener() == null) {
            ramBooster!!.setProcessListListener(scanListener)
        }

        ramBooster!!.startScan(true)

        // A load isn't started while a swipe refresh is already running. This path covers users
        // who skipped the intro, and onViewCreated loads for those who didn't.
        if (!swipeRefresh!!.isRefreshing()) {
            if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("app_intro_skip", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    viewModel.loadCategory(ApplicationInfo.CATEGORY_GAME)
                } else {
                    viewModel.loadCategory(ApplicationInfo.FLAG_IS_GAME)
                }
            }
        }

        if (this.hasTempSensor) {
            // The listener is removed again in onStop.
            sensorManager!!.registerListener(this, this.tempSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onStop() {
        super.onStop()
        ramBooster!!.setProcessListListener(null)
        if (hasTempSensor) {
            sensorManager!!.unregisterListener(this)
        }
    }

    override fun onViewCreated(rootView: View, bundle: Bundle?) {
        super.onViewCreated(rootView, bundle)

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        ramBooster = RamBooster(context?.applicationContext)
        // 1048576 is 1024 * 1024, so bytes become MiB. For example, 8589934592 bytes gives 8192.
        // This stays 0 when getTotalMemory fails.
        totalMemMb = (getTotalMemory() / 1048576L)
        wifiNameText = rootView.findViewById(R.id.tvDeviceWifiName)
        wifiText = rootView.findViewById(R.id.tvDeviceWifi)
        tempText = rootView.findViewById(R.id.tvDeviceTempValue)
        gameList = rootView.findViewById(R.id.rcvListGame)
        gameList!!.setNestedScrollingEnabled(false)
        arcProgress = rootView.findViewById(R.id.arc_progress)
        boosterButton = rootView.findViewById(R.id.btnBooster)
        notifySwitch = rootView.findViewById(R.id.swNotify)
        storageText = rootView.findViewById(R.id.tvDeviceStorageUse)
        gosafeView = rootView.findViewById(R.id.gosafe)
        nativeAd = rootView.findViewById(R.id.adsNative);

        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener { task ->
            onAdConfigLoaded(rootView, task)
        }

        adsLabel = rootView.findViewById(R.id.lbAds)
        swipeRefresh = rootView.findViewById(R.id.swRf)
        statusText = rootView.findViewById(R.id.tvStatus)

        if (VipManager.getInstance().isVip) {
            adsLabel.visibility = View.GONE
        }

        if (VipManager.getInstance().isVip) {
            nativeAd!!.visibility = View.GONE;
        } else {
            nativeAd!!.loadAd(AdRequest.Builder().build());
        }

        // The interstitial is optional. Every show call checks for null, and a failed load clears
        // the field.
        InterstitialAd.load(requireContext(),"ca-app-pub-0000000000000000/0000000000", AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                this@GameListFragment.interstitialAd = interstitialAd
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                this@GameListFragment.interstitialAd = null
            }
        })

        swipeRefresh!!.setOnRefreshListener {
            onSwipeRefresh()
        }

        storageText!!.text = getString(R.string.used_value, "${CallHandler.storage.used}/${CallHandler.storage.total}")
        connectivityManager = activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        connectCallback = object : ConnectivityManager.NetworkCallback() {
            private fun showConnected(fragment: GameListFragment) {
                fragment.wifiNameText!!.text = "Connected"

            }

            private fun showDisconnected(fragment: GameListFragment) {
                fragment.wifiNameText!!.text = "Disconnect"

            }

            private fun showUnavailable(fragment: GameListFragment) {
                fragment.wifiNameText!!.text = "Unavailable"

            }

            // NetworkCallback methods don't run on the main thread, so text changes are posted to
            // the view. Availability starts the ping chain right away.
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                this@GameListFragment.wifiNameText!!.post { showConnected(this@GameListFragment) }
                this@GameListFragment.runPingNow()
            }

            override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                Log.d(
                        "onCapabilitiesChanged", "${networkCapabilities.linkDownstreamBandwidthKbps}" + " / " + "${
                            networkCapabilities.linkUpstreamBandwidthKbps
                        }"
                )
            }

            // Pending pings are removed when the network goes away so no stale time is shown.
            override fun onLost(network: Network) {
                super.onLost(network)
                cancelPing()
                this@GameListFragment.wifiNameText!!.post { showDisconnected(this@GameListFragment) }
            }

            override fun onUnavailable() {
                super.onUnavailable()
                cancelPing()
                this@GameListFragment.wifiNameText!!.post { showUnavailable(this@GameListFragment) }
            }
        }
        registerNetworkCallback()
        (requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        // The listener is attached before the saved value is restored below. If the stored flag
        // differs from the switch's initial state, restoring it fires onNotifyToggled and starts
        // the service.
        notifySwitch!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton?, turnOnNotify: Boolean) {
                onNotifyToggled(compoundButton!!, turnOnNotify)
            }
        })

        // The preference defaults to true, so notifications count as on until the user turns them
        // off.
        notifySwitch!!.setChecked(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("turn_on_notification", true))

        gameList!!.layoutManager = GridLayoutManager(getContext(), columns)
        var listener = object : GameListAdapter.Companion.OnGameListListener {
            override fun onAddMoreClick() {
                var addGameDialog: MaterialDialog? = null
                val listener = object : GameListAdapter.Companion.OnGameListListener {
                    override fun onAddMoreClick() {}

                    override fun onGameClick(game: Game) {
                        try {
                            // A game is added only if its package isn't already listed. Otherwise
                            // a toast reports the duplicate.
                            if (!adapter.containsPackage(game.appPackage)) {
                                val bundle = Bundle()
                                bundle.putString("game_name", game.appName)
                                bundle.putString("game_pk", game.appPackage)
                                firebaseAnalytics!!.logEvent("add_game", bundle)
                                adapter.addGame(game)
                                GameListCache.instance.insertGame(game)
                                addGameDialog?.dismiss()
                                if (adapter.itemCount > 0) {
                                    statusText!!.visibility = View.GONE
                                }

                                // While notifications are on, the service start is sent again
                                // after each list change.
                                if (notifySwitch!!.isChecked) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        context?.startForegroundService(Intent(requireContext(), NotificationService::class.java))
                                    } else {
                                        context?.startService(Intent(context, NotificationService::class.java))
                                    }
                                }

                                if (!PurchaseManager.instance.isIpaSuccess(requireContext())) {
                                    interstitialAd?.show(requireActivity())
                                }

                            } else {
                                Toast.makeText(context, getString(R.string.toast_game_exist_in_list), Toast.LENGTH_SHORT).show()
                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                val newAdapter = GameListAdapter(requireContext(), listener);

                // If the installed-games list hasn't arrived yet, this triggers the load and the
                // dialog opens without games. The result only reaches the games field through
                // setGames, so it shows up the next time the dialog opens.
                if(games.isNotEmpty()) {
                    newAdapter.setGames(games)
                } else {
                    viewModel.loadInstalledGames()
                }
                addGameDialog = MaterialDialog(requireContext())
                addGameDialog.customListAdapter(newAdapter)
                addGameDialog.show()
                addGameDialog.getRecyclerView().setLayoutManager(GridLayoutManager(requireContext(), columns))
            }

            override fun onGameClick(game: Game) {
                val bundle = Bundle()
                bundle.putString("game_name", game.appName)
                bundle.putString("game_pk", game.appPackage)
                firebaseAnalytics!!.logEvent("click_game", bundle)

                var dialogPlayGame = MaterialDialog(requireContext()).customView(R.layout.dialog_play_game, null, false)
                selectedGame = game

                var dialogView = dialogPlayGame.getCustomView()
                var btnBoostPlay  = dialogView?.findViewById<View>(R.id.btnBoostPlay)
                var btnBoostConfig = dialogView?.findViewById<View>(R.id.btnBoostConfig)
                var btnBoostUpdate = dialogView?.findViewById<View>(R.id.btnBoostUpdate)
                var btnBoostRemove = dialogView?.findViewById<View>(R.id.btnBoostRemove)
                var btnBoostUninstall = dialogView?.findViewById<View>(R.id.btnBoostUninstall)
                var viewConfigDot = dialogView?.findViewById<View>(R.id.viewConfigDot)
                val config = ListConfigCache.getInstance().getGameConfig(game.appPackage)

                // The config dot is shown unless a config exists and its mSwitchAll is true.
                if (config == null) {
                    viewConfigDot?.visibility = View.VISIBLE
                } else {
                    if(config.mSwitchAll) {
                        viewConfigDot?.visibility = View.GONE
                    } else {
                        viewConfigDot?.visibility = View.VISIBLE
                    }
                }

                btnBoostPlay?.setOnClickListener { view ->
                    try {
                        boostLevel = 5
                        var intent = Intent(context, BoostActivity::class.java)
                        intent.putExtra("game_pk", game.appPackage)
                        intent.putExtra("game_title", game.appName)
                        startActivityForResult(intent, 3);
                        dialogPlayGame.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                btnBoostConfig?.setOnClickListener { view ->
                    try {
                        var intent = Intent(context, ConfigActivity::class.java)
                        intent.putExtra("game_pk", game.appPackage)
                        intent.putExtra("game_title", game.appName)
                        startActivityForResult(intent, 5);
                        dialogPlayGame.dismiss()
                    } catch (e: Exception) {

                    }
                }

                btnBoostUninstall?.setOnClickListener { view ->
                    try {
                        val intent = Intent(Intent.ACTION_DELETE)
                        intent.data = Uri.parse("package:" + game.appPackage)
                        startActivityForResult(intent, 4)
                        dialogPlayGame.dismiss()
                    } catch (e: Exception) {

                    }
                }

                // The game is removed from the adapter and from the cache. The status text comes
                // back when the list becomes empty.
                btnBoostRemove?.setOnClickListener { view ->
                    try {
                        adapter.removeGame(game)
                        if (adapter.itemCount == 0) {
                            statusText!!.visibility = View.VISIBLE
                        }
                        GameListCache.instance.removeGame(game)
                        if (notifySwitch!!.isChecked) {
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context?.startForegroundService(Intent(requireContext(), NotificationService::class.java))
                            } else {
                                context?.startService(Intent(context, NotificationService::class.java))
                            }
                        }
                        dialogPlayGame.dismiss()
                        if (!PurchaseManager.instance.isIpaSuccess(context!!)) {
                            try {
                                interstitialAd?.show(requireActivity())
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    } catch (e: Exception) {
                    }
                }

                btnBoostUpdate?.setOnClickListener { view ->
                    Toast.makeText(context, getString(R.string.checking_version), Toast.LENGTH_SHORT).show()
                    viewModel.search(game.appPackage)
                    dialogPlayGame.dismiss()
                }

                dialogPlayGame.show()
            }
        }
        adapter = GameListAdapter(requireContext(), listener)
        gameList!!.adapter = adapter

        this.viewModel.getSearchResult().observe(viewLifecycleOwner) { version ->
                onVersionChecked(version)
            }

        this.viewModel.getGameList().observe(viewLifecycleOwner) { arrayList->
            setGames(arrayList)
        }

        this.viewModel.getFilteredGames().observe(viewLifecycleOwner) { arrayList->
            onGamesLoaded(arrayList)
        }

        viewModel.loadInstalledGames()

        arcProgress.setMax(100)

        scanListener = object : ProcessListListener {
            override fun onProcessesUpdated(availMem: Long, totalMem: Long, processes: List<ProcessInfo>) {
                activity?.runOnUiThread() {
                    onScanProgress(availMem);
                }
            }

            override fun onLowMemory() {
            }

            private fun onScanProgress(availMem: Long) {
                try {
                    // availMem of 3000 MB (given in bytes) with totalMemMb 8000 gives 100 - 37 = 63, and after a boost
                    // (boostLevel 5) it gives 58. When getTotalMemory failed, totalMemMb is 0 and
                    // the division throws. The catch records it and the arc keeps its last value.
                    var result = 100 - (((availMem / 1048576L).toInt() * 100) / totalMemMb)
                    result -= boostLevel
                    updateArcColor(result.toInt())
                    arcProgress.setProgress(result.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        ramBooster!!.setDebug(true)

        boosterButton!!.setOnClickListener { onBoosterClick(it) }

        batInfoReceiver = BatInfoReceiver()
        // The battery broadcast is the temperature source only when there is no sensor. onDestroyView
        // unregisters it under the same condition.
        if (!hasTempSensor) {
            context?.registerReceiver(batInfoReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }

        // This polls every 500 ms and shows the growing scanCount. It ends when statusText is
        // hidden (showGames hides it once games arrive) or when onDetach sets scanFinished. After
        // that, the empty-list text is shown if the adapter has no items.
        Thread {
            while(!scanFinished) {
                Thread.sleep(500)
                scanCount++
                activity?.runOnUiThread({
                    try {
                        statusText!!.text = String.format(getString(R.string.scanning_game), scanCount.toString())
                        if(statusText!!.visibility == View.GONE) {
                            scanFinished = true;
                        }
                    } catch(e: Exception) {
                        e.printStackTrace();
                    }
                })
            }

            activity?.runOnUiThread({
                try {
                    if(adapter.itemCount == 0) {
                        statusText!!.text = getString(R.string.list_game_empty)
                        statusText!!.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {

                }
            })

        }.start();

        // This is the counterpart of the onStart check: here the category is loaded only when the
        // intro was not skipped.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("app_intro_skip", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                viewModel.loadCategory(ApplicationInfo.CATEGORY_GAME)
            } else {
                viewModel.loadCategory(ApplicationInfo.FLAG_IS_GAME)
            }
        }
        pingHandler = Handler()
        EventBus.getDefault().register(this)
    }

    private fun updateArcColor(result: Int) {
        var color = 0
        // Above 80 the arc is red, from 51 to 80 it is yellow, and anything else is green. If
        // there is no context, the color stays 0.
        if (result > 80) {
            context?.let { color = ContextCompat.getColor(it, R.color.color_red) }
            arcProgress.setTextColor(color);
            arcProgress.setFinishedStrokeColor(color)
        }else if(result > 50) {
            context?.let { color = ContextCompat.getColor(it, R.color.color_yellow) }
            arcProgress.setTextColor(color);
            arcProgress.setFinishedStrokeColor(color)
        }else {
            context?.let { color = ContextCompat.getColor(it, R.color.color_green) }
            arcProgress.setTextColor(color);
            arcProgress.setFinishedStrokeColor(color)

        }
    }

    private var totalMemMb = 0L
    private var nativeAd: AdView? = null

    fun getTotalMemory(): Long {
        return try {
            // Any failure, including a missing context, returns 0, which callers read as unknown.
            val activityManager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            memoryInfo.totalMem
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Flag 0 only asks whether the package exists. NameNotFoundException means it isn't installed.
     */
    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    fun showGames(games: List<Game>) {
        try {
            swipeRefresh!!.setRefreshing(false)

            // The games are copied so the "add" tile never goes into the caller's list or the
            // cache. The cache gets the list before the tile is added.
            val arrayList = ArrayList<Game>()
            arrayList.addAll(games)
            GameListCache.instance.replaceListGame(arrayList)

            // With more than one game the "add" tile goes first. With zero or one game it goes
            // last.
            if (arrayList.size > 1) {
                arrayList.add(0, Game("add"))
            } else {
                arrayList.add(Game("add"))
            }

            adapter.setGames(arrayList)
            adapter.notifyDataSetChanged()
            if (adapter.itemCount == 0) {
                this.scanFinished = true
                statusText!!.text = getString(R.string.list_game_empty)
                statusText!!.visibility = View.VISIBLE
            } else {
                statusText!!.visibility = View.GONE
            }
        } catch (e: Exception) {
            // Any failure while filling the list turns the status text into a retry button that
            // reloads the category.
            statusText!!.text = getString(R.string.get_list_game)
            statusText!!.visibility = View.VISIBLE
            statusText!!.setOnClickListener { view ->
                retryLoadGames(view!!)
            }
            return
        }
    }
}
