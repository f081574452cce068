// Stand-in for the embedded OpenVPN client's VpnService. It keeps the bookkeeping of a VPN
// (started with a profile, active, stopped, bound) and opens no tun device.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.IBinder;

public class OpenVPNService extends VpnService {
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.PROFILE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        y.runningProfile = intent.getStringExtra(EXTRA_PROFILE);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new g_2.a() {
            @Override
            public void b(boolean replaceConnection) {
                y.runningProfile = null;
                stopSelf();
            }
        };
    }
}
