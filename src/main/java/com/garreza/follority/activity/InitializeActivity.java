/*
 * Entry screen that decides how the app starts. If NetworkTools reports no network access, it
 * shows a blocking dialog. If there is no active Twitter session, it shows the Twitter login
 * button. Otherwise it runs InitializeTask at once. Its public methods toggle the login button,
 * progress view and status text, and goToMain opens MainActivity. The login callback and the task
 * are both given this activity. onActivityResult must pass results to the login button for sign-in
 * to complete.
 */
package com.garreza.follority.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.network.NetworkTools;
import com.garreza.follority.task.InitializeTask;
import com.garreza.follority.ui.CircularProgressView;
import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class InitializeActivity extends android.support.v7.app.AppCompatActivity {

    private CircularProgressView progressView;
    private TextView statusTextView;
    private TwitterLoginButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_initialize);

        bindViews();
        // Clears the status label before one of the start paths runs.
        setStatus("");

        if (!NetworkTools.isNetworkAccessOk()) {
            // alert
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title_not_online))
                    .setMessage(getString(R.string.dialog_message_not_online))
                    .setCancelable(false)
                    .setPositiveButton(R.string.close, new InitializeCloseListener(this))
                    .show();

            App.getInstance().trackEvent("Dialog", "Error", "Display: no network access");
        }
        // no active Twitter session
        else if (Twitter.getSessionManager().getActiveSession() == null) {
            // show login button
            App.getInstance().trackEvent("Start", "Login", "Start: with login");
            showLoginButton();
        }

        else {
            App.getInstance().trackEvent("Start", "Login", "Start: without login");
            // Reached only when a session already exists, so no login button is shown on this
            // path.
            new InitializeTask(this, false).execute();
        }

    }

    private void bindViews() {
        progressView = (CircularProgressView) findViewById(R.id.init_circular_progress_view);
        statusTextView = (TextView) findViewById(R.id.progress_status_textview);
        loginButton = (TwitterLoginButton) findViewById(R.id.login_button);
        loginButton.setCallback(new TwitterSignInCallback(this));
    }

    // status handling
    public void showLoginButton() {
        loginButton.setVisibility(View.VISIBLE);
    }

    public void hideLoginButton() {
        loginButton.setVisibility(View.INVISIBLE);
    }

    public void setStatus(String statusText) {
        statusTextView.setText(statusText);
    }

    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressView.setVisibility(View.INVISIBLE);
    }

    public void onLoginStarted() {
    }

    public void goToMain() {
        // done
        Intent i = new Intent(this, MainActivity.class);
        // This activity is not finished here, so it stays below MainActivity in the back stack.
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Twitter Kit's login button can finish authorization only when it receives this
            // result. Any exception is logged to Crashlytics and analytics and is not rethrown,
            // which leaves the user on this screen.
            loginButton.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            Crashlytics.getInstance().core.log(Log.ERROR, "InitializeActivity.onActivityResult", "Twitter authorization failed");
            Crashlytics.getInstance().core.logException(ex);
            App.getInstance().trackEvent("Error", "InitializeActivity.onActivityResult", "Info: Twitter authorization failed");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
