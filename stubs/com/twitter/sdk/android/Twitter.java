// Stand-in for Twitter Kit's com.twitter.sdk.android.Twitter: only the session calls Follority makes.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Entry point of the sign-in kit. The session store is process-wide, as in the real kit.
 */
public class Twitter {

    private static final SessionManager<TwitterSession> SESSION_MANAGER = new SessionManager<>();

    private Twitter() {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        // Works without Fabric initialization, unlike the real kit, which throws before it.
        return SESSION_MANAGER;
    }

    /** Signs out: the active session is cleared. */
    public static void logOut() {
        SESSION_MANAGER.clearActiveSession();
    }
}
