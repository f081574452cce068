/*
 * Only writes an info log under the SDK tag, and SmiVPNHandlerTest matches this exact message, so
 * rewording it fails that test.
 */
package com.lordatra.smi;

import android.util.Log;

/** What the SDK does when it is asked to stop a VPN that does not run. */
public final class SmiFallbackHandler {
    private SmiFallbackHandler() {
    }

    public static void handleVpnInactive() {
        Log.i(SdkLogTags.TAG, "No VPN is active: nothing to stop");
    }
}
