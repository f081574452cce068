/*
 * One eagerly built instance holds the flow's state: static flags for pending consent, rejection
 * and readiness, and instance fields for the last error, a message and the display mode. All of
 * them are volatile, so a write made on a worker thread is seen on other threads. Readiness is
 * derived rather than set: ready starts false and changes only when refresh reads SmiVpnRegistry's
 * current profile, so isReady reports the state at the last refresh, not at the last register.
 */
package com.lordatra.smi.core;

import com.lordatra.smi.SmiErrorCode;
import com.lordatra.smi.wrapper.SmiVpnRegistry;

/** State of the SDK's VPN flow: consent, readiness, the last error and how it is shown. */
public final class SmiController {
    private static final SmiController INSTANCE = new SmiController();

    public static volatile boolean pending;
    public static volatile boolean rejected;
    private static volatile boolean ready;

    private volatile String message;
    private volatile SmiErrorCode errorCode;
    private volatile SmiDisplayMode displayMode;

    private SmiController() {
    }

    public static SmiController getInstance() {
        return INSTANCE;
    }

    /**
     * The method is static although message is an instance field; it always writes to the single
     * INSTANCE, as getMessage reads from it.
     */
    public static void setMessage(String message) {
        INSTANCE.message = message;
    }

    public static String getMessage() {
        return INSTANCE.message;
    }

    public void setErrorCode(SmiErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public SmiErrorCode getErrorCode() {
        return errorCode;
    }

    public void setDisplayMode(SmiDisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public SmiDisplayMode getDisplayMode() {
        return displayMode;
    }

    /** Ready when the host app has registered the profile that the VPN starts with. */
    public static void refresh() {
        ready = SmiVpnRegistry.getInstance().getProfile() != null;
    }

    public static boolean isReady() {
        return ready;
    }

    /** Without a profile the sponsored VPN is not available to this user: records why. */
    public static void handleNotReady() {
        // Only the error code changes here; ready, pending, rejected and the display mode keep
        // their values.
        INSTANCE.setErrorCode(SmiErrorCode.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);
    }
}
