// Stand-in for the binder interface of the embedded OpenVPN client's service.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface g_2 {
    /** Stops the running VPN. */
    void b(boolean replaceConnection) throws RemoteException;

    abstract class a extends Binder implements g_2 {
        /** The interface behind a binder of this process, or null. */
        public static g_2 a(IBinder binder) {
            return binder instanceof g_2 ? (g_2) binder : null;
        }
    }
}
