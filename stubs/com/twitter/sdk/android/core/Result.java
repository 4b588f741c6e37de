// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result: the data of a successful request.
package com.twitter.sdk.android.core;

/**
 * Wraps the data a request produced.
 */
public class Result<T> {

    public final T data;

    /**
     * Lacks the kit's response field; only data is kept.
     */
    public Result(T data) {
        this.data = data;
    }
}
