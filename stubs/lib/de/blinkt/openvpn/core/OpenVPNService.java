// Stand-in for the OpenVPN engine's OpenVPNService (a device-level VPN). No tunnel is built here: it keeps the
// engine's last state and reports each state change through the "connectionState" local broadcast.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OpenVPNService extends VpnService {

    private static String status = "";
    private static Context engineContext;

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = "";
    }

    /**
     * Posts a state change on the main looper: it becomes the status and is broadcast as "connectionState"
     * with the state and the tunnel's stats. Without a context (the engine never started) only the status is
     * kept.
     */
    public static void reportState(Context context, final String state) {
        if (context != null) {
            engineContext = context.getApplicationContext();
        }
        final Context target = engineContext;
        new Handler(Looper.getMainLooper()).post(() -> {
            status = state;
            if (target == null) {
                return;
            }
            Intent intent = new Intent("connectionState");
            intent.putExtra("state", state);
            // Fixed zero stats, since no traffic passes, whereas the engine fills these with the
            // live duration and byte counts.
            intent.putExtra("duration", "00:00:00");
            intent.putExtra("lastPacketReceive", "0");
            intent.putExtra("byteIn", "0 B");
            intent.putExtra("byteOut", "0 B");
            LocalBroadcastManager.getInstance(target).sendBroadcast(intent);
        });
    }
}
