// Stand-in for the embedded OpenVPN client's status: which profile runs, and its error log.
package de.blinkt.openvpn.core;

import android.util.Log;

public class y {
    static volatile String runningProfile;

    /** Whether a VPN is active. */
    public static boolean d() {
        return runningProfile != null;
    }

    public static void a(Exception e) {
        Log.e("OpenVPN", "VPN client error", e);
    }
}
