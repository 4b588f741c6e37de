// Stand-in for Fabric's com.crashlytics.android.core.CrashlyticsCore: writes to android.util.Log.
package com.crashlytics.android.core;

import android.util.Log;

/**
 * Log lines, caught exceptions and the user's identity are written to the device log.
 */
public class CrashlyticsCore {

    private static final String TAG = "CrashlyticsCore";

    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg == null ? "null" : msg);
    }

    public void logException(Throwable throwable) {
        // Only logged here; the real kit also records it as a non-fatal in crash reports.
        Log.e(TAG, "Caught exception", throwable);
    }

    public void setUserIdentifier(String identifier) {
        Log.i(TAG, "User identifier: " + identifier);
    }

    public void setUserName(String name) {
        Log.i(TAG, "User name: " + name);
    }
}
