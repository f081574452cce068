/*
 * A ServiceConnection that, once bound to the OpenVPN service, turns the binder into a g_2
 * interface, calls b(false) on it and unbinds itself. It keeps the SmiVPNHandler that bound it and
 * reports each state change through SmiVPNHandler.updateConnected, which is what ends the
 * handler's wait loop. Unbinding uses the handler's own connection object, obtained through
 * connectionOf. decode builds strings from a shared character table, and sneakyThrow rethrows its
 * checked exceptions unchecked.
 */
package com.lordatra.smi.wrapper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lordatra.smi.SdkLogTags;

import de.blinkt.openvpn.core.g_2;
import de.blinkt.openvpn.core.y;

/**
 * ServiceConnection to the OpenVPN service that stops the running VPN once bound.
 */
final class VpnServiceConnection implements ServiceConnection {

    /**
     * Select the input that decode reads: the ISO-8859-1 bytes of text when this is set, otherwise
     * the chars argument while useCharSource is set, otherwise the codes array.
     */
    private static boolean useByteSource = true;
    private static int flowState;
    private static int flowStep = 1;
    /**
     * Lookup table indexed by shifted input values; decode subtracts charOffset from each entry it
     * reads.
     */
    private static char[] charTable = {};
    private static int charOffset = 47;
    private static boolean useCharSource = true;

    /**
     * The owning service, needed both for unbindService and for writing its connected flag.
     */
    private SmiVPNHandler handler;

    VpnServiceConnection(SmiVPNHandler handler) {
        this.handler = handler;
    }

    /**
     * Decodes a string from the character table, reading the source in reverse order.
     */
    private static String decode(String chars, int[] codes, String text, int shift) {
        // getBytes can throw the checked UnsupportedEncodingException, so the whole body is
        // wrapped and any Throwable is rethrown through sneakyThrow.
        try {
            int entryStep = flowStep + 83;
            flowState = entryStep % 128;
            byte[] bytes = null;
            if (entryStep % 2 == 0) {
                if (text != null) {
                    bytes = text.getBytes("ISO-8859-1");
                }
            } else {
                ((VpnServiceConnection) null).hashCode();
                if (text != null) {
                    bytes = text.getBytes("ISO-8859-1");
                }
            }
            char[] source = chars != null ? chars.toCharArray() : null;
            if (useByteSource) {
                int byteStep = flowStep + 13;
                flowState = byteStep % 128;
                int length = bytes.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    // Input is read back to front: for three bytes, result[0] uses bytes[2]+shift
                    // as the table index. Java bytes are signed, so characters 128 to 255 give
                    // negative values before the shift is added.
                    result[index] = (char) (charTable[bytes[length - 1 - index] + shift] - charOffset);
                }
                return new String(result);
            }
            if (useCharSource) {
                int charStep = flowState + 1;
                flowStep = charStep % 128;
                int length = source.length;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    // Same reversal on the char path, except that shift is subtracted instead of
                    // added.
                    result[index] = (char) (charTable[source[length - 1 - index] - shift] - charOffset);
                }
                return new String(result);
            }
            int length = codes.length;
            char[] result = new char[length];
            int index = 0;
            while (index < length) {
                int loopStep = flowStep + 111;
                flowState = loopStep % 128;
                if (loopStep % 2 == 0) {
                    result[index] = (char) (charTable[codes[length - 1 - index] - shift] - charOffset);
                    index++;
                    continue;
                }
                result[index] = (char) (charTable[codes[length >>> 1 << index] - shift] * charOffset);
                index += 6;
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A null interface from g_2.a.a skips everything. Otherwise the flag is set true, b(false) is
     * called, the connection unbinds and the flag is cleared, which lets onHandleIntent's loop
     * exit. A RemoteException goes to y.a and still unbinds and clears. Any other exception
     * returns with the flag set, so the wait loop runs to its limit and onDestroy does the unbind.
     */
    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder service) {
        int entryStep = flowStep + 81;
        flowState = entryStep % 128;
        decode(null, null, "", 127).intern();
        decode(null, null, "", 127).intern();
        g_2 serviceInternal = g_2.a.a(service);

        if (serviceInternal != null) {
            int connectedStep = flowState + 57;
            flowStep = connectedStep % 128;
            SmiVPNHandler.updateConnected(handler, true);
            try {
                decode(null, null, "", 127).intern();

                serviceInternal.b(false);

                Log.i(SdkLogTags.TAG, decode(null, null, "", 127).intern());
                decode(null, null, "", 127).intern();
                decode(null, null, "", 127).intern();

                handler.unbindService(SmiVPNHandler.connectionOf(handler));

                SmiVPNHandler.updateConnected(handler, false);
            }
            catch (RemoteException rex) {
                y.a(rex);
                handler.unbindService(SmiVPNHandler.connectionOf(handler));
                SmiVPNHandler.updateConnected(handler, false);
                return;
            }
            catch (Exception ex) {
                return;
            }
            int exitStep = flowState + 5;
            flowStep = exitStep % 128;
        }
    }

    /**
     * Android calls this when the bound service's process goes away; the new state reaches the
     * handler through updateConnected.
     */
    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        int entryStep = flowState + 85;
        flowStep = entryStep % 128;
        if (entryStep % 2 == 0) {
            decode(null, null, "", 71).intern();
            decode(null, null, "", 24).intern();
            SmiVPNHandler.updateConnected(handler, true);
        } else {
            decode(null, null, "", 127).intern();
            decode(null, null, "", 127).intern();
            SmiVPNHandler.updateConnected(handler, false);
        }
        int exitStep = flowState + 95;
        flowStep = exitStep % 128;
        if (exitStep % 2 == 0) {
            int result = 42 / 0;
        }
    }

    /**
     * The cast to T is unchecked because of type erasure, so any Throwable, checked or not, is
     * thrown without being declared. The RuntimeException return type only lets callers write
     * throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
