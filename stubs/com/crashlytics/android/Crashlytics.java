// Stand-in for Fabric's com.crashlytics.android.Crashlytics kit: reports go to android.util.Log.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * The crash-reporting kit; its core does the logging.
 */
public class Crashlytics {

    /**
     * Exists without Fabric.with, which the real kit requires.
     */
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }
}
