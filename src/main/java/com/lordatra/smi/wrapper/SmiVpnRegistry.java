/*
 * One process-wide holder keeps a service class and a profile string, and SmiController.refresh
 * treats a non-null profile as ready. register replaces both under the same lock each getter
 * takes, and register(null, null) clears them, which the tests use as a reset.
 */
package com.lordatra.smi.wrapper;

import android.app.Service;

/** The VPN service and the profile that the host app registers with the SDK. */
public final class SmiVpnRegistry {
    private static final SmiVpnRegistry INSTANCE = new SmiVpnRegistry();

    private Class<? extends Service> service;
    private String profile;

    private SmiVpnRegistry() {
    }

    public static SmiVpnRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Class<? extends Service> service, String profile) {
        this.service = service;
        this.profile = profile;
    }

    public synchronized Class<? extends Service> getService() {
        return service;
    }

    public synchronized String getProfile() {
        return profile;
    }
}
