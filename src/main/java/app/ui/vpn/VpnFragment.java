/*
 * Drives a VPN connection screen: it picks a server (the saved one, else the first free one from
 * the app's server response), starts OpenVPN with that server's config and credentials, and
 * mirrors connection state into the view. State arrives as "connectionState" local broadcasts, or
 * from OpenVPNService.getStatus() on refresh, and both routes go through onVpnStateChanged into
 * updateStatusUi. An AUTH_FAILED state sets a flag that the next DISCONNECTED turns into
 * reconnect, which walks the server's credential list by index until it runs out. initServer must
 * run after the binding is inflated because it draws into it.
 */
package app.ui.vpn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.dranorex.gamebooster.App;
import com.dranorex.gamebooster.R;
import com.dranorex.gamebooster.data.EventPurchaseSuccess;
import com.dranorex.gamebooster.data.model.Server;
import com.dranorex.gamebooster.data.model.ServerAuth;
import com.dranorex.gamebooster.ui.listservers.ServerListActivity;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;

import app.ServerPrefs;
import app.NetworkChecker;
import app.VipManager;
import ui.bindings.FragmentVpnHomeBinding;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class VpnFragment extends Fragment implements View.OnClickListener {
    public final OpenVPNThread vpnThread = new OpenVPNThread();
    public final OpenVPNService vpnService = new OpenVPNService();
    public FragmentVpnHomeBinding binding;
    /**
     * Server used to connect, retry and report; null until initServer finds one, and replaced by
     * selectServer.
     */
    public Server currentServer;
    /**
     * True from the moment a start is attempted, not only once CONNECTED arrives, so taps during a
     * pending connection take the disconnect path.
     */
    public boolean connected = false;
    public NetworkChecker networkChecker;
    public VpnViewModel viewModel;
    /**
     * Created in initServer; onStop and onResume use it, so they rely on initServer having run.
     */
    public ServerPrefs serverStorage;

    /**
     * Index into the current server's auth list: startVpn resets it to 0 and uses entry 0, and
     * each reconnect moves to the next entry.
     */
    public int reconnectAttempts = 0;
    /**
     * Set by AUTH_FAILED and consumed by the next DISCONNECTED, which then calls reconnect.
     */
    public boolean authFailed = false;

    /**
     * Asks before disconnecting; only the positive button stops the tunnel, the negative one just
     * closes the dialog.
     */
    public void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.connection_close_confirm));
        builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    VipManager.getInstance().isVip();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopVpn();
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        builder.create().show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Relies on networkChecker, which initServer creates, so it must not be called before the view
     * is built.
     */
    public boolean hasInternet() {
        return this.networkChecker.isNetworkAvailable(getContext());
    }

    public final void initServer() {
        this.serverStorage = new ServerPrefs(requireContext());
        currentServer = serverStorage.getServer();
        // No saved server: fall back to the first free one
        if (currentServer == null) {
            try {
                // Any failure while reading the server response is caught and leaves currentServer
                // null; it also stays null when no server has type "free".
                if (App.Companion.getServerResponse() != null && App.Companion.getServerResponse().getData().size() > 0) {
                    for (Server next : App.Companion.getServerResponse().getData()) {
                        if (next.getType().equalsIgnoreCase("free")) {
                            currentServer = next;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With a null server this shows the placeholder string instead of a host name.
        showServerInfo(currentServer);
        this.networkChecker = new NetworkChecker();
        // Receives "connectionState" broadcasts. Unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(this.statusReceiver, new IntentFilter("connectionState"));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        binding = FragmentVpnHomeBinding.inflate(layoutInflater, viewGroup, false);
        View viewRoot = binding.getRoot();
        // Runs after the binding is assigned because initServer draws the chosen server into it.
        initServer();
        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        binding.vpnBtn
.setOnClickListener(this);
        binding.connectedserver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is read in onActivityResult, which switches to the server picked
                // in the list.
                startActivityForResult(new Intent(requireContext(), ServerListActivity.class), 1);
            }
        });
        // Applies the service's current status with loading set, so a tunnel that is already up is
        // shown without sending analytics again.
        refreshStatus();
        try {
            if (getActivity() != null) {
                VpnStatus.initLogCache(getActivity().getCacheDir());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.prgLoading.hide();
        binding.btnReport.setOnClickListener(new View.OnClickListener() {
            private void reportServer(DialogInterface dialog, int which) {
                Toast.makeText(requireContext(), "Thanks for report!", Toast.LENGTH_SHORT).show();
                // The report names the current host, or leaves the host line empty if no server is
                // set.
                viewModel.sendReport("Server Error: \nStatus: UserReport\n" + (currentServer != null ? currentServer.getHostName() : ""));
                dialog.dismiss();
            }

            @Override
            public void onClick(View view) {
                try {
                    CFAlertDialog.Builder builder = new CFAlertDialog.Builder(requireContext());
                    builder.setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                            .setTitle("The current server cannot connect?")
                            .setMessage("Please feedback for us. We will try to fix it for a better experience.").
                            addButton("REPORT", -1, -1, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.END, (dialog, which) -> reportServer(dialog, which)).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Paired with the unregister(this) call in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPurchaseSuccess event) {
    }

    public void refreshStatus() {
        onVpnStateChanged(requireContext(), OpenVPNService.getStatus(), true);
    }

    /**
     * Switches servers: a live tunnel is stopped first, and one second later toggleVpn takes the
     * start branch because stopVpn has cleared connected.
     */
    public void selectServer(Server server) {
        currentServer = server;
        showServerInfo(server);

        if (connected)
            stopVpn();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toggleVpn();
            }
        }, 1000);
    }

    public final void toggleVpn() {
        if (!connected) {
            if (hasInternet()) {
                // prepare returns null when the app already holds VPN permission, so it connects
                // at once; otherwise the system consent screen opens under request code 2 and
                // onActivityResult starts the VPN.
                Intent vpnIntent = VpnService.prepare(getContext());
                if (vpnIntent != null) {
                    startActivityForResult(vpnIntent, 2);
                } else {
                    startVpn();
                }

                // Shown in both branches, before the connection or the permission answer arrives.
                updateStatusUi("connecting");
            } else {
                showToast("you have no internet connection !!");
            }
        } else {
            // The toast appears only when stopVpn reports that the stop call did not throw.
            if (stopVpn()) {
                showToast("Disconnect Successfully");
            }
        }
    }

    // Retries with the next credentials of the server's auth list
    public void reconnect(final Context context) {
        try {
            authFailed = false;
            // Incremented before use, so after startVpn tried entry 0 the first retry uses entry
            // 1. With three auth entries, calls one and two try entries 1 and 2, and the third
            // call reaches 3, fails the bound, shows auth_fail, resets the counter and sends a
            // report.
            reconnectAttempts++;
            Log.d("reconnect", "" + reconnectAttempts);
            connected = false;
            OpenVPNService.setDefaultStatus();
            // A server without an auth list goes straight to the failure branch.
            if (currentServer.getAuthServers() != null && reconnectAttempts < currentServer.getAuthServers().size()) {
                updateStatusUi("connecting");
                binding.logTv.setText("reconnect");
                List<ServerAuth> serverAuths = currentServer.getAuthServers();
                startVpnWithCredentials(context, serverAuths.get(reconnectAttempts).getOvpnUserName(),
                        serverAuths.get(reconnectAttempts).getOvpnUserPassword());
            } else {
                updateStatusUi("auth_fail");
                reconnectAttempts = 0;
                viewModel.sendReport("Auth FAIL: \nStatus: UserReconnect\n" + currentServer.getHostName());
            }
        } catch (Exception e) {
            // An exception, for example when no current server is set, also ends the retries with
            // auth_fail and a reset counter.
            e.printStackTrace();
            updateStatusUi("auth_fail");
            reconnectAttempts = 0;
            e.printStackTrace();
        }
    }

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Live broadcasts pass loading as false, so analytics events and reports are sent.
                onVpnStateChanged(context, intent.getStringExtra("state"), false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Kept in its own try so the counters still update when state handling throws.
            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");

                // Missing extras get defaults, so a broadcast that carries only a state shows
                // 00:00:00 and 0 Mbs/s.
                if (duration == null) {
                    duration = "00:00:00";
                }

                if (lastPacketReceive == null) {
                    lastPacketReceive = "0";
                }

                if (byteIn == null) {
                    byteIn = "0 Mbs/s";
                }

                if (byteOut == null) {
                    byteOut = "0 Mbs/s";
                }

                updateStats(duration, lastPacketReceive, byteIn, byteOut);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // loading is true when only re-reading the current status; then no analytics event is sent
    public void onVpnStateChanged(Context context, String state, boolean loading) {
        // A broadcast or refresh without a state changes nothing.
        if (state == null) {
            return;
        }

        try {
            Log.d("statusx", state);
            switch (state) {
                // Only records and logs the failure; the retry happens when the following
                // DISCONNECTED arrives.
                case "AUTH_FAILED":
                    authFailed = true;
                    Bundle paramsAuth = new Bundle();
                    paramsAuth.putString("hostname", currentServer.getHostName());
                    FirebaseAnalytics.getInstance(context).logEvent("auth_failed", paramsAuth);
                    break;
                case "DISCONNECTED": {
                    updateStatusUi("connect");
                    connected = false;
                    OpenVPNService.setDefaultStatus();
                    binding.logTv.setText("");

                    // The flag is cleared before reconnect so a later DISCONNECTED does not retry
                    // the same failure twice; on a refresh the retry still runs but no analytics
                    // event is logged.
                    if (authFailed) {
                        if (!loading) {
                            Bundle params = new Bundle();
                            params.putString("hostname", currentServer.getHostName());
                            FirebaseAnalytics.getInstance(context).logEvent("reconnect", params);
                        }
                        authFailed = false;
                        reconnect(context);
                    }

                    break;
                }
                case "CONNECTED":
                    connected = true;
                    updateStatusUi("connected");
                    binding.logTv.setText("");
                    // A refresh that finds the tunnel up sets the UI without logging a new
                    // connection or sending a report.
                    if (!loading) {
                        Bundle params = new Bundle();
                        params.putString("hostname", currentServer.getHostName());
                        FirebaseAnalytics.getInstance(context).logEvent("connected", params);
                        viewModel.sendReport("GameBoxVPN: \nStatus: Connected\n" + currentServer.getHostName());
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VipManager.getInstance().isVip();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1000);
                    break;
                // The remaining states only change the log line or the status; states not listed
                // here are ignored.
                case "WAIT":
                    binding.logTv.setText("waiting for server connection!!");
                    break;
                case "AUTH":
                    binding.logTv.setText("server authenticating!!");
                    break;
                case "RECONNECTING":
                    updateStatusUi("connecting");
                    binding.logTv.setText("Reconnecting...");
                    break;
                case "NONETWORK":
                    binding.logTv.setText("No network connection");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public final void startVpn() {
        // A fresh start resets the retry sequence so it begins again at auth entry 0.
        reconnectAttempts = 0;
        authFailed = false;
        try {
            // Set before the start call; if the call throws, reconnect is what clears it.
            connected = true;
            String userName = currentServer.getOvpnUserName();
            String password = currentServer.getOvpnUserPassword();

            // The server's own credentials are used unless its auth list has a non-null first
            // entry, which overrides them.
            if (currentServer.getAuthServers() != null && currentServer.getAuthServers().size() > 0) {
                ServerAuth serverAuth = currentServer.getAuthServers().get(0);
                if (serverAuth != null) {
                    userName = serverAuth.getOvpnUserName();
                    password = serverAuth.getOvpnUserPassword();
                }
            }

            OpenVpnApi.startVpn(getContext(), currentServer.getConfig(), currentServer.getCountry(), userName, password);
            binding.logTv.setText("");
            binding.tvStatus.setText("Connecting...");
        } catch (Exception e) {
            e.printStackTrace();
            // A failed start moves straight to the next credentials through reconnect.
            reconnect(requireContext());
        }
    }

    /**
     * Used by reconnect; a failure here calls reconnect again, which advances the index, so the
     * chain ends once the auth list runs out.
     */
    public final void startVpnWithCredentials(final Context context, String username, String password) {
        try {
            connected = true;
            OpenVpnApi.startVpn(context, currentServer.getConfig(), currentServer.getCountry(), username, password);
            binding.logTv.setText("");
            binding.tvStatus.setText("Connecting...");
        } catch (Exception e) {
            e.printStackTrace();
            reconnect(requireContext());
        }
    }

    public boolean stopVpn() {
        try {
            // If stop throws, connected stays unchanged and the method returns false.
            OpenVPNThread.stop();
            updateStatusUi("connect");
            connected = false;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void updateStatusUi(String status) {
        try {
            Log.d("status", status);
            // Every call first sets a baseline (status text visible and "Disconnected", stats
            // hidden, purple indicator shown) and each branch overrides only what differs; an
            // unrecognised status keeps the baseline.
            binding.tvStatus.setVisibility(View.VISIBLE);
            binding.tvStatus.setText("Disconnected");
            binding.grData.setVisibility(View.INVISIBLE);
            binding.prgLoading.setIndicatorColor(Color.parseColor("#5E41D7"));
            binding.prgLoading.smoothToShow();
            if (status.equals("auth_fail")) {
                binding.prgLoading.setIndicatorColor(Color.parseColor("#5E41D7"));
                binding.vpnBtn
.setImageResource(R.drawable.ic_turn_off);
                binding.prgLoading.hide();
                binding.vpnBtn
.setVisibility(View.VISIBLE);
                binding.tvStatus.setText("Disconnected");
            } else if (status.equals("connect")) {
                binding.prgLoading.setIndicatorColor(Color.parseColor("#5E41D7"));
                binding.vpnBtn
.setImageResource(R.drawable.ic_turn_off);
                binding.prgLoading.hide();
                binding.vpnBtn
.setVisibility(View.VISIBLE);
                binding.tvStatus.setText("Disconnected");
            } else if (status.equals("connecting")) {

                // The connecting state keeps the indicator the baseline showed, only recoloured.
                binding.prgLoading.setIndicatorColor(Color.parseColor("#CDDC39")); // Yellow
                binding.vpnBtn
.setImageResource(R.drawable.ic_turn_connect);
                binding.tvStatus.setText("Connecting");
            } else if (status.equals("connected")) {
                binding.prgLoading.setIndicatorColor(Color.parseColor("#17DB13")); //Green
                binding.vpnBtn
.setImageResource(R.drawable.ic_power_button);
                // Only the connected state shows the stats group and hides the status text.
                binding.grData.setVisibility(View.VISIBLE);
                binding.prgLoading.smoothToHide();
                binding.vpnBtn
.setVisibility(View.VISIBLE);
                binding.tvStatus.setVisibility(View.GONE);
            } else if (status.equals("tryDifferentServer")) {
                // This and the two other error states send a report carrying the current server
                // serialized as JSON.
                viewModel.sendReport("Server Error: \nStatus: " + status + "\n" + new Gson().toJson(currentServer));
                binding.vpnBtn
.setImageResource(R.drawable.ic_turn_off);
                binding.tvStatus.setText("Disconnected");
            } else if (status.equals("loading")) {
                binding.vpnBtn
.setImageResource(R.drawable.ic_turn_connect);
                binding.vpnBtn
.setBackgroundResource(R.drawable.button);
                binding.tvStatus.setText("Loading");
            } else if (status.equals("invalidDevice")) {
                viewModel.sendReport("Server Error: \nStatus: " + status + "\n" + new Gson().toJson(currentServer));
                binding.vpnBtn
.setImageResource(R.drawable.ic_turn_off);
                binding.tvStatus.setText("Disconnected");
            } else if (status.equals("authenticationCheck")) {
                viewModel.sendReport("Server Error: \nStatus: " + status + "\n" + new Gson().toJson(currentServer));
                binding.tvStatus.setText("Disconnected");
                binding.vpnBtn
.setImageResource(R.drawable.ic_turn_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStats(String duration, String lastPacketReceive, String byteIn, String byteOut) {
        binding.durationTv.setText("" + duration);
        binding.byteInTv.setText("" + byteIn);
        binding.byteOutTv.setText("" + byteOut);
    }

    public void showServerInfo(Server server) {
        if (server != null) {
            // Without a flag URL the flag view is hidden instead of keeping an earlier server's
            // flag.
            if (server.getFlagUrl() != null) {
                // Uses requireContext and the binding, so it is only valid while the view exists.
                Glide.with(requireContext())
                        .load(server.getFlagUrl())
                        .into(binding.ivFlag);
                binding.ivFlag.setVisibility(View.VISIBLE);
            } else {
                binding.ivFlag.setVisibility(View.GONE);
            }
            binding.tvConnectedserver.setText(server.getHostName());
        } else {
            binding.tvConnectedserver.setText(getString(R.string.connected_server));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vpnBtn) {
            // connected is already true while a start is pending, so a tap then also asks before
            // disconnecting.
            if (connected)
                showDisconnectDialog();
            else
                toggleVpn();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so fragments of the same activity share this view model.
        viewModel = new ViewModelProvider(requireActivity()).get(VpnViewModel.class);
    }

    // Request code 1: server list, 2: VPN permission
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The list activity must return the chosen server as a Serializable extra named
                // "server"; a null extra is ignored.
                Server selectedServer = (Server) data.getSerializableExtra("server");
                if (selectedServer != null)
                    selectServer(selectedServer);
            } else {
                // Any other OK result, here the VPN permission grant, starts the connection.
                startVpn();
            }
        } else {
            // Cancelling the server list is silent. A refused VPN permission shows a toast and
            // takes the page back out of "connecting".
            if (requestCode != 1) {
                showToast("Permission Deny !! ");
                updateStatusUi("connect");
            }
        }

    }

    @Override
    public void onStop() {
        // Saving on stop lets initServer restore this server the next time the view is built.
        if (currentServer != null)
            serverStorage.saveServer(currentServer);
        super.onStop();
    }

    @Override
    public void onResume() {
        // Falls back to the stored server if none was chosen.
        if (currentServer == null)
            currentServer = serverStorage.getServer();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Unregisters the receiver registered in initServer, which runs with each new view.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(this.statusReceiver);
    }
}
