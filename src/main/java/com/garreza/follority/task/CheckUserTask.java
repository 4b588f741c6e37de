/*
 * Looks up a Twitter user by screen name while a blocking progress dialog is on screen. On success
 * it stores that user on the app and opens the user list. The dialog is built in the constructor,
 * shown in onPreExecute and dismissed in showResult, which runs on both normal completion and
 * cancellation. The background step validates the app objects, the screen name and the show_user
 * allowance before making a single showUser call, and records any failure in errorCode for the
 * error dialog.
 */
package com.garreza.follority.task;

import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.ErrorMessages;
import com.garreza.follority.R;
import com.garreza.follority.RateLimitTracker;
import com.garreza.follority.activity.MainActivity;
import com.crashlytics.android.Crashlytics;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class CheckUserTask extends AsyncTask<String, Void, Boolean> {
    //region Member Variables

    private MainActivity activity = null;
    /**
     * Built once per task and used by both onPreExecute and showResult. The user cannot dismiss
     * it, so showResult is what removes it.
     */
    private AlertDialog progressDialog = null;

    /**
     * Failure code left by checkUser: 1001 for a missing app object, 1002 for a null or empty
     * name, 1003 for no allowance, 1007 for a 404, and 1006 for any other API failure.
     */
    private int errorCode = 0;

    //endregion

    //region Methods Overriding

    @Override
    protected Boolean doInBackground(String... params) {
        return checkUser(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    /**
     * AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so routing it
     * through showResult still dismisses the progress dialog.
     */
    @Override
    protected void onCancelled(Boolean result) {
        showResult(result);
    }

    //endregion

    //region Constructor

    public CheckUserTask(MainActivity calling_activity) {
        super();

        activity = calling_activity;

        setupProgressDialog();
    }

    private void setupProgressDialog() {
        View progress_dialog = activity.getLayoutInflater().inflate(R.layout.progress_dialog_layout, null);

        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(activity);
        dialog_builder.setView(progress_dialog);
        dialog_builder.setTitle("");
        TextView message_view = (TextView) progress_dialog.findViewById(R.id.progress_dialog_message_textview);
        message_view.setText(activity.getString(R.string.dialog_message_wait_while_checking_user));
        // Not cancelable, so the back button cannot hide it while the request runs.
        dialog_builder.setCancelable(false);

        progressDialog = dialog_builder.create();
    }

    //endregion

    //region Execution Preparation

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    //endregion

    //region CheckUser Task

    protected Boolean checkUser(String... params) {
        App app_instance = App.getInstance();
        if (app_instance == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckUser.doInBackground", "app_instance is null");

            errorCode = 1001;
            return false;
        }

        Twitter twitter_access = app_instance.getTwitter();
        if (twitter_access == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckUser.doInBackground", "twitter_access is null");
            app_instance.trackEvent("Error", "CheckUser.doInBackground", "Error: twitter_access is null");

            errorCode = 1001;
            return false;
        }

        RateLimitTracker limits_manager = app_instance.getRateLimitTracker();
        if (limits_manager == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckUser.doInBackground", "twitter_limits_manager is null");
            app_instance.trackEvent("Error", "CheckUser.doInBackground", "Error: twitter_limits_manager is null");

            errorCode = 1001;
            return false;
        }

        // Only the first string is read. A null or empty name fails with 1002 before the allowance
        // is checked.
        String user_screen_name = params[0];
        if (user_screen_name == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckUser.doInBackground", "user_screen_name is null");
            app_instance.trackEvent("Error", "CheckUser.doInBackground", "Error: user_screen_name is null");

            errorCode = 1002;
            return false;
        }

        if (user_screen_name.length() == 0) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckUser.doInBackground", "user_screen_name is empty");
            app_instance.trackEvent("Error", "CheckUser.doInBackground", "Error: user_screen_name is empty");

            errorCode = 1002;
            return false;
        }

        if (limits_manager.getUserShowAvailable() < 1) {
            Crashlytics.getInstance().core.log(Log.WARN, "CheckUser.doInBackground", "There is not enough remaining show_user request");
            app_instance.trackEvent("Warning", "CheckUser.doInBackground", "Warning: not enough remaining show_user request");

            errorCode = 1003;
            return false;
        }

        // This is the last check before the request, so a cancelled task does not spend a
        // show_user call.
        if (isCancelled())
            return false;

        try {
            User user_to_check = twitter_access.showUser(user_screen_name);

            // The allowance is updated and the user is stored only when showUser returned. From
            // here on the app holds the new target even if the task is cancelled before the list
            // opens.
            limits_manager.updateUserShowLimits(user_to_check);
            app_instance.setTargetUser(user_to_check);
        } catch (TwitterException e) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckUser.doInBackground", "TwitterException occurred during show_user (@+" + user_screen_name + ") request");
            Crashlytics.getInstance().core.logException(e);

            // A 404 maps to 1007 and any other status maps to 1006, which gives two different
            // ErrorMessages entries.
            if (e.getStatusCode() == 404) {
                errorCode = 1007;
                app_instance.trackEvent("Error", "CheckUser.doInBackground", "Error: TwitterException occurred during show_user request [unknown user @" + user_screen_name + "]");
                return false;
            }

            app_instance.trackEvent("Error", "CheckUser.doInBackground", "Error: TwitterException occurred during show_user request [status_code=" + e.getStatusCode() + "]");
            errorCode = 1006;
            return false;
        }

        return true;
    }

    //endregion

    //region Display after Execution

    protected void showResult(Boolean result) {
        super.onPostExecute(result);
        // Dismissed before the cancel check, so the dialog also goes away on the cancelled path.
        progressDialog.dismiss();

        if (isCancelled()) {
            Crashlytics.getInstance().core.log(Log.WARN, "CheckUser.onPostExecute", "The AsyncTask CheckUser has been cancelled");
            App.getInstance().trackEvent("Error", "CheckUser.onPostExecute", "Error: AsyncTask CheckUser has been cancelled");
            return;
        }

        if (! result) {
            new AlertDialog.Builder(activity).setTitle(ErrorMessages.getTitle(errorCode)).setMessage(ErrorMessages.getMessage(errorCode)).setCancelable(true).show();
            App.getInstance().trackEvent("Dialog", "Error", "Display: " + ErrorMessages.getTitle(errorCode));
        }
        else {
            // The typed name is cleared before the list is opened.
            activity.clearUsername();
            activity.openUserList();
        }
    }

    //endregion
}
