/*
 * Receives the result of Twitter sign-in for InitializeActivity. On success it logs and tracks the
 * event, hides the login button, shows progress and starts an InitializeTask. On failure it logs
 * the exception, hides the login button and shows a non-cancelable dialog whose close button
 * finishes the activity through TwitterFailDialogListener.
 */
package com.garreza.follority.activity;

import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.task.InitializeTask;
import com.crashlytics.android.Crashlytics;

class TwitterSignInCallback extends com.twitter.sdk.android.core.Callback<com.twitter.sdk.android.core.TwitterSession> {

	/**
	 * Package-visible so that TwitterFailDialogListener can reach this activity and finish it.
	 */
	final InitializeActivity activity;

	TwitterSignInCallback(InitializeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void success(com.twitter.sdk.android.core.Result<com.twitter.sdk.android.core.TwitterSession> result) {
		Crashlytics
				.getInstance()
				.core.log(
						Log.INFO,
						"InitializeActivity.initializeUserInterface",
						"Twitter sign-in successful");
		App.getInstance()
				.trackEvent("Info",
						"InitializeActivity.initializeUserInterface",
						"Info: Twitter sign-in successful");
		this.activity.hideLoginButton();
		this.activity.showProgress();
		// A new InitializeTask is created and executed for each successful sign-in, with true as
		// its second argument.
		new InitializeTask(this.activity, true).execute();
	}

	@Override
	public void failure(com.twitter.sdk.android.core.TwitterException exception) {
		Crashlytics.getInstance().core.log(
				Log.INFO,
				"InitializeActivity.initializeUserInterface",
				"Twitter sign-in failed");
		Crashlytics.getInstance().core.logException(exception);
		App.getInstance()
				.trackEvent("Info",
						"InitializeActivity.initializeUserInterface",
						"Info: Twitter sign-in failed");
		// The login button is hidden here too, so after a failure the dialog is the only thing
		// left to act on.
		this.activity.hideLoginButton();
		new android.support.v7.app.AlertDialog.Builder(this.activity)
				.setTitle(this.activity
						.getString(R.string.dialog_title_twitter_signin_failed))
				.setMessage(this.activity
						.getString(R.string.dialog_message_twitter_signin_failed))
				.setCancelable(false)
				.setPositiveButton(R.string.close, new TwitterFailDialogListener(this))
				.show();

	}
}
