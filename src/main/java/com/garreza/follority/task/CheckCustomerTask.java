/*
 * Refreshes the signed-in customer's follower and following counts from Twitter when the stored
 * customer data asks for it, then shows the stats on the calling activity. The background step
 * checks for the app, the Twitter client, the rate-limit tracker and the customer data. It skips
 * the network when no verification is needed; otherwise it spends one verify_credentials request
 * and records the new counts and limits. The UI step shows either the stats or an error dialog
 * chosen by errorCode, except that a spent allowance stays silent.
 */
package com.garreza.follority.task;

import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.CustomerData;
import com.garreza.follority.ErrorMessages;
import com.garreza.follority.RateLimitTracker;
import com.garreza.follority.activity.MainActivity;
import com.crashlytics.android.Crashlytics;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class CheckCustomerTask extends AsyncTask<Void, Void, Boolean> {
    //region Member Variables

    private MainActivity activity = null;
    /**
     * Set by the background step on failure and read afterwards on the UI thread to pick the
     * dialog text. It stays 0 when no failure was recorded.
     */
    private int errorCode = 0;

    //endregion

    //region Methods Overriding

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkCustomer(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    //endregion

    //region Constructor

    public CheckCustomerTask(MainActivity calling_activity) {
        super();

        this.activity = calling_activity;
    }

    //endregion

    //region CheckCustomer Task

    protected Boolean checkCustomer(Void... params) {
        App app_instance = App.getInstance();
        if (app_instance == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckCustomer.doInBackground", "app_instance is null");
            errorCode = 1001;
            return false;
        }

        Twitter twitter_access = app_instance.getTwitter();
        if (twitter_access == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckCustomer.doInBackground", "twitter_access is null");
            app_instance.trackEvent("Error", "CheckCustomer.doInBackground", "Error: twitter_access is null");
            errorCode = 1001;
            return false;
        }

        RateLimitTracker limits_manager = app_instance.getRateLimitTracker();
        if (limits_manager == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckCustomer.doInBackground", "twitter_limits_manager is null");
            app_instance.trackEvent("Error", "CheckCustomer.doInBackground", "Error: twitter_limits_manager is null");
            errorCode = 1001;
            return false;
        }

        CustomerData customer_data = app_instance.getCustomerData();
        if (customer_data == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckCustomer.doInBackground", "customer_data is null");
            app_instance.trackEvent("Error", "CheckCustomer.doInBackground", "Error: customer_data is null");
            errorCode = 1001;
            return false;
        }

        // When no verification is needed the task counts as a success, so showResult still shows
        // the stored stats without a network call.
        if (! customer_data.needsVerification())
            return true;

        // A remaining allowance below 1 fails with 1003 before any request is sent. showResult
        // shows no dialog for this code.
        if (limits_manager.getVerifyAvailable() < 1) {
            Crashlytics.getInstance().core.log(Log.WARN, "CheckCustomer.doInBackground", "There is not enough remaining verify_credentials request");
            app_instance.trackEvent("Error", "CheckCustomer.doInBackground", "Error: not enough remaining verify_credentials request");
            errorCode = 1003;
            return false;
        }

        try {
            User customer = twitter_access.verifyCredentials();

            // Counts are recorded before the limits, and neither update is made if
            // verifyCredentials throws.
            customer_data.updateCounts(customer.getFollowersCount(), customer.getFriendsCount());

            limits_manager.updateVerifyLimits(customer);
        } catch (TwitterException e) {
            Crashlytics.getInstance().core.log(Log.ERROR, "CheckCustomer.doInBackground", "TwitterException occurred during verify_credentials request");
            Crashlytics.getInstance().core.logException(e);
            app_instance.trackEvent("Error", "CheckCustomer.doInBackground", "Error: TwitterException occurred during verify_credentials request [status_code=" + e.getStatusCode() + "]");

            errorCode = 1006;
            return false;
        }

        return true;
    }

    //endregion

    //region Display after Execution

    protected void showResult(Boolean result) {
        // AsyncTask.onPostExecute does nothing by default, so this call does not change what is
        // shown.
        super.onPostExecute(result);

        if (isCancelled()) {
            Crashlytics.getInstance().core.log(Log.WARN, "CheckCustomer.onPostExecute", "The AsyncTask CheckCustomer has been cancelled");
            App.getInstance().trackEvent("Error", "CheckCustomer.onPostExecute", "Error: AsyncTask CheckCustomer has been cancelled");
            return;
        }

        if (! result) {
            // Code 1003 is skipped, so a spent verify allowance fails silently. Every other code
            // gets a cancelable dialog whose title and text come from ErrorMessages, plus an
            // analytics event.
            if (errorCode != 1003) {
                new AlertDialog.Builder(activity).setTitle(ErrorMessages.getTitle(errorCode)).setMessage(ErrorMessages.getMessage(errorCode)).setCancelable(true).show();
                App.getInstance().trackEvent("Dialog", "Error", "Display: " + ErrorMessages.getTitle(errorCode));
            }
        }
        else {
            // Reached both after a fresh verification and when verification was skipped.
            activity.showCustomerStats();
        }
    }

    //endregion
}
