/*
 * Holds the one tag that SDK log lines are written under, which tests also filter by.
 */
package com.lordatra.smi;

/** Log tag of the SDK. */
public final class SdkLogTags {
    public static final String TAG = "SmiSdk";

    private SdkLogTags() {
    }
}
