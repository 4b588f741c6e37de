/*
 * Follows each user ID passed in the intent's "user_id" long-array extra, one request at a time
 * with a 5.1 s pause before each. After each request it records that user's state in the followers
 * database as followed or error. Setup checks on the extra, App, Twitter client and database
 * helper return early after logging. A 503 response waits five minutes and retries the same user,
 * a 403 stops the batch, and any other error moves on to the next ID.
 */
package com.garreza.follority.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.database.FollowersDbHelper;
import com.garreza.follority.database.FollowState;
import com.crashlytics.android.Crashlytics;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FollowingService extends IntentService {

    /**
     * The name given to IntentService names the worker thread that runs onHandleIntent.
     */
    public FollowingService() {
        super("FollowingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Callers must put a long[] under this key; a missing extra gives null, caught just below.
        long[] user_ids = intent.getLongArrayExtra("user_id");

        if(user_ids == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "FollowingService.onHandleIntent", "user_ids is null");
            return;
        } else if(user_ids.length == 0) {
            Crashlytics.getInstance().core.log(Log.ERROR, "FollowingService.onHandleIntent", "user_ids is empty");
            return;
        }

        App app_instance = App.getInstance();

        if(app_instance == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "FollowingService.onHandleIntent", "app_instance is null");
            return;
        }

        Twitter twitter_access = app_instance.getTwitter();

        if(twitter_access == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "FollowingService.onHandleIntent", "twitter_access is null");
            app_instance.trackEvent("Error", "FollowingService.onHandleIntent", "Error: twitter_access is null");
            return;
        }

        // Kept outside the loop header because the 503 branch steps it back to retry a user.
        int i = 0;
        long user_id;

        FollowersDbHelper database_helper = app_instance.getFollowersDb();
        if(database_helper == null) {
            Crashlytics.getInstance().core.log(Log.ERROR, "FollowingService.onHandleIntent", "database_helper is null");
            app_instance.trackEvent("Error", "FollowingService.onHandleIntent", "Error: database_helper is null");
            return;
        }

        //For each user in the array user_ids
        for( ; i<user_ids.length; i++) {

            // wait 5.1 seconds before each request
            try {
                // An interrupted pause is only logged; the request for this user is still sent.
                Thread.sleep(5100);
            } catch (InterruptedException e) {
                Crashlytics.getInstance().core.log(Log.ERROR, "FollowingService.onHandleIntent", "InterruptedException occurred while making a pause");
                Crashlytics.getInstance().core.logException(e);
                app_instance.trackEvent("Error", "FollowingService.onHandleIntent", "Error: InterruptedException occurred while making a pause");
                app_instance.trackEvent("Error", "FollowingService.onHandleIntent", "Error: InterruptedException  while making a pause message=" + e);
            }

            user_id = user_ids[i];

            //send request
            try {
                twitter_access.createFriendship(user_id);
                // Written only when createFriendship returned without throwing.
                database_helper.updateUserState(user_id, FollowState.followed);
            } catch (TwitterException e) {
                // The error state is written before the status code is checked, so a user retried
                // after a 503 is error until a later attempt marks it followed.
                database_helper.updateUserState(user_id, FollowState.error);
                Crashlytics.getInstance().core.log(Log.ERROR, "FollowingService.onHandleIntent", "TwitterException occurred");
                Crashlytics.getInstance().core.logException(e);
                app_instance.trackEvent("Error", "FollowingService.onHandleIntent", "Error: TwitterException occurred [status_code=" + e.getStatusCode() + "]");
                app_instance.trackEvent("Error", "FollowingService.onHandleIntent", "Error: TwitterException occurred [" + e + "]");

                // status code 503 means twitter service is unavailable try after 5 minutes
                if(e.getStatusCode() == 503) {
                    try {
                        Thread.sleep(300000);
                        // Runs only after the full five-minute sleep, and the loop's i++ then
                        // lands on the same user. Example: i=3 gets a 503, i becomes 2, then 3
                        // again after another 5.1 s pause. There is no retry limit, and an
                        // interrupted sleep skips the decrement and moves on.
                        i--;
                    } catch (InterruptedException e1) {
                        Crashlytics.getInstance().core.log(Log.ERROR, "FollowingService.onHandleIntent", "InterruptedException occurred while waiting following a 'service unavailable'");
                        Crashlytics.getInstance().core.logException(e1);
                        app_instance.trackEvent("Error", "FollowingService.onHandleIntent", "Error: InterruptedException occurred while waiting following a 'service unavailable'");
                    }
                } else if( e.getStatusCode() == 403) {
                    // Ends the whole batch; the remaining IDs keep whatever state they had in the
                    // database.
                    return;
                }
            }
        }
    }
}
