// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthToken: OAuth 1.0a access token.
package com.twitter.sdk.android.core;

/**
 * The access token and its secret of a session.
 */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
