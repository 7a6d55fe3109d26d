/*
 * Lets the user pick a server and hands it back to the calling screen as the "server" extra with
 * RESULT_OK. The list comes from App.serverResponse when it is already set, otherwise from
 * ServerViewModel.loadServer. The LiveData result of loadServer fills the adapter and also sets
 * that shared value, and swipe-to-refresh reloads through the same path. Servers whose type is not
 * "free" need VIP: for other users the pick is kept in selectedServer and LoginActivity opens, and
 * a later OK result with request code 1 returns the kept server. Ads show only to non-VIP users,
 * and purchase events received through EventBus re-check this while the screen exists.
 */
package com.dranorex.gamebooster.ui.listservers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import app.VipManager
import app.server.viewmodel.ServerListAdapter
import app.server.viewmodel.ServerViewModel
import com.dranorex.gamebooster.App
import com.dranorex.gamebooster.data.EventPurchaseSuccess
import com.dranorex.gamebooster.data.model.Server
import com.dranorex.gamebooster.data.model.ServerResponse
import com.dranorex.gamebooster.ui.login.LoginActivity
import ui.bindings.ActivityServerListBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ServerListActivity : AppCompatActivity(), ServerListAdapter.OnServerClickListener {
    private lateinit var binding: ActivityServerListBinding
    private lateinit var serverListRVAdapter: ServerListAdapter
    private var servers: List<Server>? = null
    /**
     * Remembered so onActivityResult can still return the server the user tapped before being sent
     * to log in.
     */
    private var selectedServer : Server? = null
    private val viewModel : ServerViewModel by viewModels()

    override fun onServerClick(server: Server) {
        selectedServer = server
        // The comparison is exact. Type "free" returns at once for anyone, while any other type,
        // including a different letter case, needs VIP.
        if (server.type != "free" && !VipManager.getInstance().isVip()) {
            LoginActivity.start(this)
        } else {
            val returnIntent = Intent()
            // putExtra accepts Server here only because Server is Parcelable or Serializable. The
            // caller reads it back under the key "server".
            returnIntent.putExtra("server", server)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }

    }

    /**
     * This also stops the swipe spinner. It stores the response in App.serverResponse, so a later
     * opening of this screen skips the network load.
     */
    private fun onServersLoaded(response: ServerResponse) {
        binding.progressBar6.visibility = View.GONE
        servers = response.data
        serverListRVAdapter.setServers(response.data)
        binding.swRefresh.isRefreshing = false
        App.serverResponse = response
    }


    private fun onRefresh() {
        viewModel.loadServer()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onBannerClick(v: View) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass: a cancelled login or any other request code leaves this screen
        // open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (selectedServer != null) {
                val returnIntent = Intent()
                returnIntent.putExtra("server", selectedServer)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityServerListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener {
            onBackClick(it)
        }
        binding.rcvList.layoutManager = LinearLayoutManager(this)
        serverListRVAdapter = ServerListAdapter(this)
        binding.rcvList.adapter = serverListRVAdapter
        // Every value from the view model, whether from the first load or from a refresh, goes
        // through onServersLoaded.
        viewModel.getServer().observe(this) {
            onServersLoaded(it)
        }
        // On the cached path no request is made, so the list shows whatever was stored until the
        // user pulls to refresh.
        App.serverResponse?.let {
            servers = it.data
            serverListRVAdapter.setServers(servers)
            binding.progressBar6.visibility = View.GONE
        } ?: run {
            viewModel.loadServer()
        }

        binding.swRefresh.setOnRefreshListener {
            onRefresh()
        }
        binding.btnReport.setOnClickListener {
            onBannerClick(it)
        }

        val adRequest = AdRequest.Builder().build()
        // VIP status is read once here; later changes arrive only through onEvent.
        if (VipManager.getInstance().isVip()) {
            binding.adView.visibility = View.GONE
        } else {
            binding.adView.loadAd(adRequest)
            binding.adView.visibility = View.VISIBLE

        }
        binding.edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Runs after every edit with the full current text. For example, typing "us"
                // filters first with "u" and then with "us".
                serverListRVAdapter.filter(binding.edtSearch.text.toString())
            }

        })
        // Paired with unregister in onDestroy, so events reach this screen only between those two
        // calls.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode lets the handler change view visibility directly. It only shows or hides
     * adView and does not request a new ad.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPurchaseSuccess?) {
        try {
            if (VipManager.getInstance().isVip()) {
                binding.adView.visibility = View.GONE
            } else {
                binding.adView.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }

}
