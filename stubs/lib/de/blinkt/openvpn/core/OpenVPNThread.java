// Stand-in for the OpenVPN engine's OpenVPNThread: stopping the (absent) tunnel reports DISCONNECTED.
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    public static void stop() {
        OpenVPNService.reportState(null, "DISCONNECTED");
    }
}
