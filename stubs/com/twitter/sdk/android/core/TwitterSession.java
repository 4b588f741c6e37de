// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession: a signed-in account.
package com.twitter.sdk.android.core;

/**
 * A signed-in user: id, screen name (may be null when not known) and the OAuth access token.
 */
public class TwitterSession {

    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
