/*
 * Loads the next batch of the target user's followers from Twitter and streams them into the user
 * list fragment one user at a time. Follower ids are fetched page by page through the cursor kept
 * in the app's FollowerCursor. That same object hands out the ids to describe next and stores
 * every described user. Each user gets a following flag from the local database before it is
 * published. On the UI thread each published user is filtered and added, and the final step sets
 * the load button, the empty-list message, and either an error dialog or a one-time advice dialog.
 */
package com.garreza.follority.task;

import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.ErrorMessages;
import com.garreza.follority.FilterSettings;
import com.garreza.follority.FollowerCursor;
import com.garreza.follority.RateLimitTracker;
import com.garreza.follority.database.FollowState;
import com.garreza.follority.database.FollowersDbHelper;
import com.garreza.follority.fragment.UserListFragment;
import com.garreza.follority.userlist.UserInfo;
import com.garreza.follority.ui.AdviceDialog;
import com.crashlytics.android.Crashlytics;

import twitter4j.IDs;
import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class GetFollowersTask extends AsyncTask<Void, UserInfo, Boolean> {
    //region Member Variables

    private UserListFragment fragment = null;

    /**
     * Failure code from fetchFollowers: 1001 for a missing app object, 1003 for a spent request
     * allowance, 1006 for a Twitter API failure. showResult reads it to build the dialog.
     */
    private int errorCode = 0;

    //endregion

    //region Methods Overriding

    @Override
    protected Boolean doInBackground(Void... params) {
        return fetchFollowers(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(UserInfo[] params) {
        showProgress(params);
    }

    //endregion

    //region Constructor

    public GetFollowersTask(UserListFragment calling_fragment) {
        super();
        this.fragment = calling_fragment;
    }

    //endregion

    //region Execution Preparation

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The list and counter are redrawn from the followers already loaded before loading starts,
        // and each run adds its batch from published progress.
        fragment.resetList();
        fragment.updateHeader();
        // showResult undoes this only if fragment.isLoading() still reports it.
        fragment.showLoading();
    }

    //endregion

    //region GetFollowers Task

    protected Boolean fetchFollowers(Void... params) {
        App app_instance = App.getInstance();

        if (app_instance == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "GetFollowers.doInBackground", "app_instance is null");
            errorCode = 1001;
            return false;
        }

        Twitter twitter_access = app_instance.getTwitter();
        if (twitter_access == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "GetFollowers.doInBackground", "twitter_access is null");
            app_instance.trackEvent("Error", "GetFollowers.doInBackground", "Error: twitter_access is null");
            errorCode = 1001;
            return false;
        }

        RateLimitTracker limits_manager = app_instance.getRateLimitTracker();
        if (limits_manager == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "GetFollowers.doInBackground", "twitter_limits_manager is null");
            app_instance.trackEvent("Error", "GetFollowers.doInBackground", "Error: twitter_limits_manager is null");
            errorCode = 1001;
            return false;
        }

        FollowerCursor target_user_data = app_instance.getTargetUserData();
        if (target_user_data == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "GetFollowers.doInBackground", "target_user_data is null");
            app_instance.trackEvent("Error", "GetFollowers.doInBackground", "Error: target_user_data is null");
            errorCode = 1001;
            return false;
        }

        FollowersDbHelper database_helper = app_instance.getFollowersDb();
        if (database_helper == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "GetFollowers.doInBackground", "database_helper is null");
            app_instance.trackEvent("Error", "GetFollowers.doInBackground", "Error: database_helper is null");
            errorCode = 1001;
            return false;
        }

        // A new page of ids is requested only while the cursor says more remain. Once it is
        // exhausted, the task goes straight to describing the ids already held.
        if (target_user_data.hasMore()) {
            IDs followers_ids;

            // Fails with 1003 without sending a request.
            if (limits_manager.getFollowersAvailable() < 1) {
                Crashlytics.getInstance().core.log(Log.WARN, "GetFollowers.doInBackground", "There is not enough remaining get_followers_ids request");
                app_instance.trackEvent("Error", "GetFollowers.doInBackground", "Error: not enough remaining get_followers_ids request");
                errorCode = 1003;
                return false;
            }

            try {
                followers_ids = twitter_access.getFollowersIDs(target_user_data.getUser().getScreenName(), target_user_data.getCursor());

                limits_manager.updateFollowersLimits(followers_ids);

                // The cursor moves forward only after a successful response, so a failed page
                // leaves it where it was. It is set before the new ids are added.
                target_user_data.setCursor(followers_ids.getNextCursor());
                target_user_data.addIds(followers_ids.getIDs());
            } catch (TwitterException e) {
                Crashlytics.getInstance().core.log(Log.ERROR, "GetFollowers.doInBackground", "TwitterException occurred during get_followers_ids request");
                Crashlytics.getInstance().core.logException(e);
                app_instance.trackEvent("Error", "GetFollowers.doInBackground", "Error: TwitterException occurred during get_followers_ids request [status_code=" + e.getStatusCode() + "]");
                errorCode = 1006;
                return false;
            }
        }

        // Checked between the two API calls, so a cancelled task does not spend a lookup_users
        // request.
        if (isCancelled())
            return false;

        long[] user_ids = target_user_data.nextIds();
        // Having no ids left to describe counts as success with nothing published; showResult then
        // sets the button from isComplete.
        if (user_ids.length == 0)
            return true;

        ResponseList<User> users_description;

        try {
            if (limits_manager.getUsersLookupAvailable() < 1) {
                Crashlytics.getInstance().core.log(Log.WARN, "GetFollowers.doInBackground", "There is not enough remaining lookup_users request");
                app_instance.trackEvent("Error", "GetFollowers.doInBackground", "Error: not enough remaining lookup_users request");
                errorCode = 1003;
                return false;
            }

            users_description = twitter_access.lookupUsers(user_ids);

            limits_manager.updateUsersLookupLimits(users_description);
        } catch (TwitterException e) {
            Crashlytics.getInstance().core.log(Log.ERROR, "GetFollowers.doInBackground", "TwitterException occurred during lookup_users request");
            Crashlytics.getInstance().core.logException(e);
            app_instance.trackEvent("Error", "GetFollowers.doInBackground", "Error: TwitterException occurred during lookup_users request (user_ids.length=" + user_ids.length + ") [" + e + "]");
            errorCode = 1006;
            return false;
        }

        // Cancellation is checked for each user. A cancel mid-batch stops publishing but keeps the
        // users already added to target_user_data.
        for (User next_user_description : users_description) {
            if (isCancelled())
                return false;

            UserInfo next_user = new UserInfo(next_user_description);

            // Any database state other than user_not_found marks the user as followed, so only ids
            // the database does not know stay unmarked.
            if (! (database_helper.getUserState(next_user_description.getId()) == FollowState.user_not_found))
                next_user.setFollowing(true);

            // The user is stored on the shared FollowerCursor before it is published, so the
            // stored list is never behind what the fragment shows.
            target_user_data.addEntry(next_user);

            // Each update carries one user, and showProgress reads only the first element.
            publishProgress(new UserInfo[]{next_user});
        }

        return true;
    }

    //endregion

    //region Intermediary Display

    protected void showProgress(UserInfo[] params) {
        super.onProgressUpdate(params);

        // Updates queued before a cancel can still reach the UI thread; this check drops them.
        if (isCancelled())
            return;

        UserInfo current_user_model = params[0];

        if (current_user_model == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "GetFollowers.onProgressUpdate", "current_user_model is null");
            App.getInstance().trackEvent("Error", "GetFollowers.onProgressUpdate", "Error: current_user_model is null");
        }
        else {
            FilterSettings filter_settings = App.getInstance().getFilterSettings();

            // A user the filter excludes is hidden; with no filter settings every user is shown.
            if (filter_settings == null || ! filter_settings.excludes(current_user_model))
                fragment.addUser(current_user_model);

            // The header is updated even when the filter hides the user.
            fragment.updateHeader();
        }
    }

    //endregion

    //region Display after Execution

    protected void showResult(Boolean result) {
        super.onPostExecute(result);

        if (isCancelled())
            return;

        // The button state comes from the shared cursor. When isComplete is true, both the spinner
        // and the load button are hidden; otherwise the load button is offered for the next batch.
        if (App.getInstance().getTargetUserData().isComplete())
            fragment.hideLoadingAndButton();
        else
            fragment.showLoadButton();

        if (fragment.isLoading())
            fragment.hideLoading();

        // The message tells whether the filter left anybody, after each batch.
        if (fragment.isEmpty()) fragment.showNoResultMessage(); else fragment.hideUserListMessage();

        // The error dialog comes after the list state is set, so a failed batch still leaves the
        // load button and the message in place.
        if (! result) {
            new AlertDialog.Builder(fragment.getActivity()).setTitle(ErrorMessages.getTitle(errorCode)).setMessage(ErrorMessages.getMessage(errorCode)).setCancelable(true).show();
            App.getInstance().trackEvent("Dialog", "Error", "Display: " + ErrorMessages.getTitle(errorCode));
        }
        else {
            // Only a successful batch can show the advice, and it is marked as shown before the
            // dialog opens.
            if (App.getInstance().getCustomerData().shouldShowAdvice()) {
                App.getInstance().getCustomerData().setAdviceShown();

                AdviceDialog.showAdvice(fragment.getActivity());

                App.getInstance().trackEvent("Dialog", "Info", "Display: advice about 'Filter' and 'Follow All'");
            }
        }
    }

    //endregion
}
