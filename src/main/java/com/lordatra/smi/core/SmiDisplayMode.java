/*
 * The permission activity's tests show that POPUP turns a refusal into a dialog, while a null mode
 * just finishes.
 */
package com.lordatra.smi.core;

/** How the SDK tells the user that the VPN permission was refused. */
public enum SmiDisplayMode {
    POPUP,
    BOTH
}
