/*
 * Refreshes the stored list of the current account's follower IDs, at most once every 15 minutes.
 * onCreate loads the last-update time from the default shared preferences, under a key made of a
 * string resource plus the customer id. Each intent then checks that time and gets the Twitter
 * client, database helper and rate limit tracker from the App singleton. It waits for the
 * followers rate-limit reset when fewer than two requests remain, then fetches the IDs, records
 * the new limits and inserts the IDs. The timestamp is saved after the fetch even if it threw a
 * TwitterException; the early null-check returns skip saving.
 */
package com.garreza.follority.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.CustomerData;
import com.garreza.follority.R;
import com.garreza.follority.RateLimitTracker;
import com.garreza.follority.database.FollowersDbHelper;
import com.crashlytics.android.Crashlytics;

import twitter4j.IDs;
import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FollowersUpdaterService extends IntentService {

    /**
     * Epoch milliseconds, loaded in onCreate and set by saveLastUpdate along with the preference.
     * 0 when nothing is stored, so the first intent always runs.
     */
    private long lastUpdate;

    /**
     * The name given to IntentService names its worker thread, on which onHandleIntent runs one
     * intent at a time.
     */
    public FollowersUpdaterService() {
        super("FollowersUpdaterService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Needs App.getInstance() to be non-null already; the loaded value then lives in the field
        // for every intent this instance handles.
        loadLastUpdate();
    }

    /**
     * 900000 ms is 15 minutes. With lastUpdate 1,000,000 and now 1,800,000, the limit is 900,000;
     * 1,000,000 is greater, so the intent is dropped with nothing logged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        //if last update was 15 minutes ago update
        if( lastUpdate <= System.currentTimeMillis() - 900000) {
            App app_instance = App.getInstance();

            // Only Crashlytics is used here because trackEvent needs the App; no timestamp is
            // saved, so the next intent tries again at once.
            if(app_instance == null) {
                Crashlytics.getInstance().core.log(Log.ERROR, "FollowersUpdaterService.onHandleIntent", "app_instance is null");
                return;
            }

            Twitter twitter_access = app_instance.getTwitter();

            if(twitter_access == null) {
                Crashlytics.getInstance().core.log(Log.ERROR, "FollowersUpdaterService.onHandleIntent", "twitter_access is null");
                app_instance.trackEvent("Error", "FollowersUpdaterService.onHandleIntent", "Error: twitter_access is null");
                return;
            }

            FollowersDbHelper database_helper = app_instance.getFollowersDb();

            if(database_helper == null) {
                Crashlytics.getInstance().core.log(Log.ERROR, "FollowersUpdaterService.onHandleIntent", "database_helper is null");
                app_instance.trackEvent("Error", "FollowersUpdaterService.onHandleIntent", "Error: database_helper is null");
                return;
            }

            RateLimitTracker rateLimitTracker = app_instance.getRateLimitTracker();

            if( rateLimitTracker == null ) {
                Crashlytics.getInstance().core.log(Log.ERROR, "FollowersUpdaterService.onHandleIntent", "twitter_limits_manager is null");
                app_instance.trackEvent("Error", "FollowersUpdaterService.onHandleIntent", "Error: twitter_limits_manager is null");
                return;
            }

            // After the sleep the fetch goes ahead without checking the tracker again; an
            // interrupted sleep is logged and the fetch still happens.
            if(rateLimitTracker.getFollowersAvailable() < 2) {
                Crashlytics.getInstance().core.log(Log.WARN, "FollowersUpdaterService.onHandleIntent", "There is not enough remaining create_friendship request");
                app_instance.trackEvent("Warning", "FollowersUpdaterService.onHandleIntent", "Warning: not enough remaining create_friendship request");

                // Example: a reset at now + 60,000 gives a wait of 65,000 ms, the extra 5 s being
                // a margin past the reset.
                long wait_time = rateLimitTracker.getFollowersResetTime() - System.currentTimeMillis() + 5000;

                // A negative value means the reset passed more than 5 s ago, so there is nothing
                // to wait for and Thread.sleep gets 0.
                if(wait_time < 0) {
                    wait_time = 0;
                    Crashlytics.getInstance().core.log(Log.ERROR, "FollowersUpdaterService.onHandleIntent", "The reset time of followers_ids request is negative");
                    app_instance.trackEvent("Error", "FollowersUpdaterService.onHandleIntent", "Error: the reset time of followers_ids request is negative");
                }

                try {
                    // This blocks the worker thread, so intents queued behind this one wait as
                    // well.
                    Thread.sleep(wait_time);
                } catch (InterruptedException e) {
                    Crashlytics.getInstance().core.log(Log.ERROR, "FollowersUpdaterService.onHandleIntent", "InterruptedException occurred");
                    Crashlytics.getInstance().core.logException(e);
                    app_instance.trackEvent("Error", "FollowersUpdaterService.onHandleIntent", "Error: InterruptedException occurred");
                    app_instance.trackEvent("Error", "FollowersUpdaterService.onHandleIntent", "Error: InterruptedException message=" + e);
                }
            }

            long userIds[];

            try {
                //tries to fetch the IDs of the users related by following with the user (current)
                IDs ids;
                // Cursor -1 asks for the first page of IDs; only this page is read, and its next
                // cursor is not followed here.
                ids = twitter_access.getFollowersIDs(-1L);
                // The tracker takes its limits from the response, which feeds the check above on a
                // later run.
                rateLimitTracker.updateFollowersLimits(ids);

                userIds = ids.getIDs();
                //Update database_helper
                database_helper.insertFollowedUsers(userIds);

            } catch (TwitterException e) {
                // Execution falls through to saveLastUpdate, so a failed request also holds off
                // the next try for 15 minutes.
                Crashlytics.getInstance().core.log(Log.ERROR, "FollowersUpdaterService.onHandleIntent", "TwitterException occurred");
                Crashlytics.getInstance().core.logException(e);
                app_instance.trackEvent("Error", "FollowersUpdaterService.onHandleIntent", "Error: TwitterException occurred [status_code=" + e.getStatusCode() + "]");
            }

            //request finished: Update last_update
            saveLastUpdate();
        }
    }

    /**
     * Calls getId on the customer data directly, so this expects App to hold it. The field is set
     * before the asynchronous apply, so this instance sees the new time at once.
     */
    public void saveLastUpdate() {
        Context context = App.getInstance().getApplicationContext();
        long cid = App.getInstance().getCustomerData().getId();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        lastUpdate = System.currentTimeMillis();
        editor.putLong(context.getString(R.string.saved_followers_updater_service_last_update) + cid, lastUpdate);
        editor.apply();
    }

    /**
     * With no customer data the key uses id 0. A missing key yields 0, so the first intent for
     * that key always runs.
     */
    public void loadLastUpdate() {
        Context context = App.getInstance().getApplicationContext();
        CustomerData customerData = App.getInstance().getCustomerData();
        long cid = 0;

        if( customerData != null ) cid = customerData.getId();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        lastUpdate = sharedPref.getLong(context.getString(R.string.saved_followers_updater_service_last_update) + cid, 0);
    }
}
