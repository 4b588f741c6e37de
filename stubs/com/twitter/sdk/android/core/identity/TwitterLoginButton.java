// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterLoginButton. Instead of
// the web authorization flow, a click signs in as the account named by the system properties
// "twitter.signin.token" (access token "<user id>-...") and "twitter.signin.secret"; with none
// set, sign-in fails.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * A button that signs in on click, makes the session active and reports to its callback.
 */
public class TwitterLoginButton extends Button {

    public static final String TOKEN_PROPERTY = "twitter.signin.token";
    public static final String SECRET_PROPERTY = "twitter.signin.secret";

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText("Log in with Twitter");
        // A later setOnClickListener replaces this sign-in listener; Twitter Kit's button keeps
        // signing in and also calls the given listener.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback cannot be null");
        }
        this.callback = callback;
    }

    /** The sign-in never leaves the app, so there is no activity result to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void signIn() {
        if (callback == null) {
            throw new IllegalStateException("Callback must not be null, did you call setCallback?");
        }
        String token = System.getProperty(TOKEN_PROPERTY);
        String secret = System.getProperty(SECRET_PROPERTY);
        int dash = token == null ? -1 : token.indexOf('-');
        if (secret == null || secret.isEmpty() || dash <= 0) {
            callback.failure(new TwitterException("Authorization failed: no account to sign in with"));
            return;
        }
        long userId;
        try {
            // The user id comes from the token text, so "1000-abc" gives 1000 and "x-abc" fails
            // here; Twitter Kit reads it from the authorization response.
            userId = Long.parseLong(token.substring(0, dash));
        } catch (NumberFormatException e) {
            callback.failure(new TwitterException("Authorization failed: malformed access token", e));
            return;
        }
        TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret), userId);
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
