// Stand-in for the OpenVPN engine's VpnStatus: remembers the folder of the engine's log cache.
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {

    private static File logCacheDir;

    public static void initLogCache(File cacheDir) {
        logCacheDir = cacheDir;
    }
}
