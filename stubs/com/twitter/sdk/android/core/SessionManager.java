// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager: holds the active session.
package com.twitter.sdk.android.core;

/**
 * Keeps the one active session of the process.
 */
public class SessionManager<T> {

    /**
     * Memory only; Twitter Kit persists the session across app restarts.
     */
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null!");
        }
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
