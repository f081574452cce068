/*
 * These are the values SmiController keeps as its last error; until one is set, the error code is
 * null.
 */
package com.lordatra.smi;

/** Why the sponsored VPN is not available. */
public enum SmiErrorCode {
    SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER,
    SD_NOT_AVAILABLE_VPN_PERMISSION_CANCELLED
}
