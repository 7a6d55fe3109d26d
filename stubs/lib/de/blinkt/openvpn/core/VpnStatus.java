// Stand-in for the OpenVPN engine's VpnStatus: no engine runs here and nothing writes a log, so there is no log
// cache to set up.
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {

    public static void initLogCache(File cacheDir) {
    }
}
