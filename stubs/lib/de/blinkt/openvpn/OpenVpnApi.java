// Stand-in for the OpenVPN engine's OpenVpnApi. No tunnel is built here: a start with a config and non-empty
// credentials reports WAIT, AUTH, CONNECTED; empty credentials report AUTH_FAILED, DISCONNECTED.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    /**
     * The country is ignored, and the config is only checked for being empty; no profile is parsed
     * from it.
     */
    public static void startVpn(Context context, String config, String country, String userName, String password)
            throws RemoteException {
        if (TextUtils.isEmpty(config)) {
            throw new RemoteException("config was empty");
        }
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            OpenVPNService.reportState(context, "AUTH_FAILED");
            OpenVPNService.reportState(context, "DISCONNECTED");
            return;
        }
        OpenVPNService.reportState(context, "WAIT");
        OpenVPNService.reportState(context, "AUTH");
        OpenVPNService.reportState(context, "CONNECTED");
    }
}
