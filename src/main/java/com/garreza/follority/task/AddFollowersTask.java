/*
 * Queues a batch of user ids as pending follows in the local followers database off the UI thread,
 * and counts each successful insert against the customer's follow quota. The background step first
 * checks that the app, database helper, customer data and id array are present and that the quota
 * is not yet reached, and it stops with an error code on the first check that fails. It then
 * inserts each id, saves the customer data and reports whether every insert succeeded.
 */
package com.garreza.follority.task;

import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.CustomerData;
import com.garreza.follority.database.FollowersDbHelper;
import com.crashlytics.android.Crashlytics;

public class AddFollowersTask extends AsyncTask<long[], Void, Boolean> {
    //region Misc

    private int errorCode = 0;

    //endregion

    //region Methods Overriding

    @Override
    protected Boolean doInBackground(long[]... params) {
        return addFollowers(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    //endregion

    //region AddFollowers Task

    protected Boolean addFollowers(long[]... params) {
        App app_instance = App.getInstance();

        if (app_instance == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "AddFollowers.doInBackground", "app_instance is null");
            errorCode = 1001;
            return false;
        }

        FollowersDbHelper database_helper = app_instance.getFollowersDb();
        if (database_helper == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "AddFollowers.doInBackground", "database_helper is null");
            app_instance.trackEvent("Error", "AddFollowers.doInBackground", "Error: database_helper is null");
            errorCode = 1001;
            return false;
        }

        CustomerData customer_data = app_instance.getCustomerData();
        if (customer_data == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "AddFollowers.doInBackground", "customer_data is null");
            app_instance.trackEvent("Error", "AddFollowers.doInBackground", "Error: customer_data is null");
            errorCode = 1001;
            return false;
        }

        // Only the first array passed to execute is read; any further arrays are ignored.
        long[] user_ids = params[0];
        if (user_ids == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "AddFollowers.doInBackground", "user_ids is null");
            app_instance.trackEvent("Error", "AddFollowers.doInBackground", "Error: user_ids is null");
            errorCode = 1002;
            return false;
        }

        // An empty array is an error (1002) rather than a successful no-op, so nothing is tracked,
        // inserted or saved.
        if (user_ids.length == 0) {
            Crashlytics.getInstance().core.log(Log.ERROR, "AddFollowers.doInBackground", "user_ids is empty");
            app_instance.trackEvent("Error", "AddFollowers.doInBackground", "Error: user_ids is empty");
            errorCode = 1002;
            return false;
        }

        // The quota is checked once before any insert, and the loop does not check it again, so a
        // batch is inserted in full whatever its size.
        if (customer_data.isFollowLimitReached()) {
            Crashlytics.getInstance().core.log(Log.WARN, "AddFollowers.doInBackground", "Customer already reaches its limit");
            app_instance.trackEvent("Error", "AddFollowers.doInBackground", "Error: customer already reached its limit");
            errorCode = 1005;
            return false;
        }

        app_instance.trackEvent("Action", "Follow", "Follow: " + user_ids.length + " users");

        // A failed insertion does not stop the remaining ones
        boolean result = true;

        // The following count rises only after its insert returns, so a row that throws is not
        // counted. For example, ids {10, 20, 30} with 20 failing leaves 10 and 30 pending, adds 2
        // to the count and returns false with errorCode 1004.
        for (long user_id : user_ids) {
            try {
                database_helper.insertPendingUser(user_id);

                customer_data.incrementFollowingCount();
            } catch (SQLException e) {
                Crashlytics.getInstance().core.log(Log.ERROR, "AddFollowers.doInBackground", "SQLException occurred");
                Crashlytics.getInstance().core.logException(e);
                app_instance.trackEvent("Error", "AddFollowers.doInBackground", "Error: SQLException occurred");
                app_instance.trackEvent("Error", "AddFollowers.doInBackground", "Error: SQLException details [" + e + "]");

                errorCode = 1004;
                result = false;
            }
        }
        // Saved at once, so the count outlives a sign-out or restart from the list.
        customer_data.save(app_instance);

        // True only if no insert threw; the validation failures above return earlier and skip the
        // save.
        return result;
    }

    //endregion

    //region Display after Execution

    protected void showResult(Boolean result) {
        if (! result) {
        }
    }

    //endregion
}
