// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback: outcome of a kit request.
package com.twitter.sdk.android.core;

/**
 * Receives either the result or the failure of a request.
 */
public abstract class Callback<T> {

    /**
     * Unlike the kit's, not a Retrofit callback.
     */
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
