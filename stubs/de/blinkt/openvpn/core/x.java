// Stand-in for the embedded OpenVPN client's launcher. The real client drives a VPN engine over a
// tun device, which cannot run here; this one only starts OpenVPNService with the profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

public class x {
    public static void a(String profile, Context context) {
        context.startService(new Intent(context, OpenVPNService.class)
                .putExtra(OpenVPNService.EXTRA_PROFILE, profile));
    }
}
