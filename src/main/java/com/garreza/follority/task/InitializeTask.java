package com.garreza.follority.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.CustomerData;
import com.garreza.follority.ErrorMessages;
import com.garreza.follority.R;
import com.garreza.follority.RateLimitTracker;
import com.garreza.follority.activity.InitializeActivity;
import com.garreza.follority.database.FollowersDbHelper;
import com.garreza.follority.service.FollowersUpdaterService;
import com.garreza.follority.service.FollowingService;
import com.garreza.follority.network.NetworkTools;
import com.crashlytics.android.Crashlytics;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

/**
 * Runs the start-up sequence off the main thread, in this order: Twitter access, rate limit
 * tracker, credential check, customer data, filter settings, database and services. The sequence
 * stops at the first failure, and errorCode then selects the error dialog.
 */
public class InitializeTask extends AsyncTask<Void, String, Boolean>
{
   private InitializeActivity activity;
   /**
    * Holds a meaningful value only when doInBackground returns false. It is written there and read
    * in onInitFinished, which runs after the background work has ended.
    */
   private int errorCode;
   private boolean silent;

   // Constructor for the AsyncTask
   public InitializeTask(InitializeActivity activity, boolean silent)
   {
      this.activity = activity;
      this.silent = silent;
   }

   // Actions on the main thread before starting the async thread
   // This method stays on the main thread and modifies the UI before initialization starts in background.
   @Override
   protected void onPreExecute()
   {
      activity.showProgress();
   }

   @Override
   protected void onProgressUpdate(String... values)
   {
      reportProgress(values);
   }

   // Actions on the main thread while updating progress
   // This method is invoked by publishProgress method.
   protected void reportProgress(String... message)
   {
      super.onProgressUpdate(message);

      // If message is not null, display message on the activity
      if (message[0] == null)
      {
         // A null message is logged instead of shown. An empty string is shown and clears the
         // status text, which is how the final publishProgress("") works.
         Crashlytics.getInstance().core.log(Log.ERROR, "InitApp.onProgressUpdate", "message is null");
         App.getInstance().trackEvent("Error", "InitApp.onProgressUpdate", "Error: __message is null");
      }
      else
      {
         activity.setStatus(message[0]);
      }
   }

   @Override
   protected void onPostExecute(Boolean success)
   {
      onInitFinished(success);
   }

   // Actions on the main thread after AsyncTask is finished
   protected void onInitFinished(Boolean success)
   {
      super.onPostExecute(success);

      // Dismiss loading before handling the result.
      activity.hideProgress();

      if (isCancelled())
      {
         Crashlytics.getInstance().core.log(Log.WARN, "InitApp.onPostExecute", "The AsyncTask InitApp has been cancelled");
         App.getInstance().trackEvent("Error", "InitApp.onPostExecute", "Error: AsyncTask InitApp has been cancelled");
      }
      else
      {
         activity.hideProgress();

         if (!success)
         {
            // The dialog title and message both come from errorCode, so every path that returns
            // false must set it first.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(ErrorMessages.getTitle(errorCode));
            builder.setMessage(ErrorMessages.getMessage(errorCode));
            builder.setCancelable(true);
            builder.show();
            App.getInstance().trackEvent("Dialog", "Error", "Display: " + ErrorMessages.getTitle(errorCode));
         }
         else
         {
            // Finishing comes last, after the main screen has been started, so back navigation
            // does not return to the initialization screen.
            activity.onLoginStarted();
            activity.goToMain();
            activity.finish();
         }
      }
   }

   // Run in background. Return true for successful initialization, return false for unsuccessful initialization.
   @Override
   protected Boolean doInBackground(Void... params)
   {
      // Each stage below runs only while success is still true. Two failures return at once
      // instead: the NTP query throwing and a TwitterException.
      Boolean success = true;

      // Get the global application instance
      Twitter twitter_access = null;
      FollowersDbHelper db_access;

      App app_instance = App.getInstance();

      // Check that the App instance is not null
      if (app_instance == null)
      {
         Crashlytics.getInstance().core.log(Log.ERROR, "InitApp.doInBackground", "app_instance is null");
         this.errorCode = 1001;
         success = false;
      }
      // app_instance is non-null here, because a null instance has already set success to false.
      if (success)
      {
         // Initialize the Twitter instance if it is null
         if (app_instance.getTwitter() == null)
         {
            publishProgress(app_instance.getString(R.string.init_app_initialize_twitter_access));
            app_instance.initTwitter();
         }
         twitter_access = app_instance.getTwitter();

         // Check that the Twitter instance is not null
         if (twitter_access == null)
         {
            Crashlytics.getInstance().core.log(Log.ERROR, "InitApp.doInBackground", "twitter_access is null");
            app_instance.trackEvent("Error", "InitApp.doInBackground", "Error: twitter_access is null");
            this.errorCode = 1001;
            success = false;
         }
      }
      if (success)
      {
         // Initialize the rate limit tracker object
         RateLimitTracker rate_limit_tracker = app_instance.getRateLimitTracker();
         if (rate_limit_tracker == null)
         {
            // Initializing the tracker reuses the Twitter-access progress text.
            publishProgress(app_instance.getString(R.string.init_app_initialize_twitter_access));
            app_instance.initRateLimitTracker();
            rate_limit_tracker = app_instance.getRateLimitTracker();
         }

         // Check that the rate limit tracker is not null
         if (rate_limit_tracker == null)
         {
            Crashlytics.getInstance().core.log(Log.ERROR, "InitApp.doInBackground", "twitter_limits_manager is null");
            app_instance.trackEvent("Error", "InitApp.doInBackground", "Error: twitter_limits_manager is null");
            // Compute the clock drift
            long clockDrift = 0L;
            // When the tracker is missing, the failure is put down to the clock or to a general
            // error. If the NTP query itself throws, the code is 1008 and the method returns
            // immediately.
            try
            {
               clockDrift = NetworkTools.getNtpTimeOffset();
            }
            catch (Exception e)
            {
               Crashlytics.getInstance().core.log(Log.WARN, "InitApp.doInBackground", " Tools.getClockDrift() throws an exception");
               Crashlytics.getInstance().core.logException(e);
               app_instance.trackEvent("Error", "InitApp.doInBackground", "Error: Tools.getClockDrift() throws an exception [" + e + "]");
               this.errorCode = 1008;
               success = false;
               return success;
            }
            // If the clock drift is too big return error code EC_1008, otherwise return EC_1001
            if (Math.abs(clockDrift) > 2000L)
            {
               // The comparison uses the absolute offset, so -2500 and 2500 both give 1008, while
               // 1500 gives 1001.
               this.errorCode = 1008;
            }
            else
            {
               this.errorCode = 1001;
            }
            success = false;
         }
         else
         {
            // Check the remaining verify user request
            publishProgress(app_instance.getString(R.string.init_app_verify_twitter_account));

            // If there is not enough remaining verify user request, return error code EC_1003
            if (rate_limit_tracker.getVerifyAvailable() < 1)
            {
               Crashlytics.getInstance().core.log(Log.WARN, "InitApp.doInBackground", "There is not enough remaining verify_credentials request");
               app_instance.trackEvent("Error", "InitApp.doInBackground", "Error: not enough remaining verify_credentials request");
               this.errorCode = 1003;
               success = false;
            }
            else
            {
               // verifyCredentials uses up one request, so updateVerifyLimits follows it to keep
               // the tracker counts current. On a TwitterException nothing is stored in app_instance and
               // the code is 1006.
               try
               {
                  // Load the Customer from the server
                  User customer = twitter_access.verifyCredentials();
                  rate_limit_tracker.updateVerifyLimits(customer);
                  // Initialize the customer object
                  CustomerData customer_data = new CustomerData(customer);
                  // Fill the customer's following and followers counts
                  customer_data.setFollowCounts(customer.getFollowersCount(), customer.getFriendsCount());
                  app_instance.setCustomerData(customer_data);
                  // Set the user information in Crashlytics
                  Crashlytics.getInstance().core.setUserIdentifier(String.valueOf(customer.getId()));
                  Crashlytics.getInstance().core.setUserName(customer.getScreenName());
                  App.getInstance().trackEvent("Start", "Details", "Start: customer is @" + customer.getScreenName() + " (id=" + String.valueOf(customer.getId()) + ")");
               }
               catch (TwitterException te)
               {
                  Crashlytics.getInstance().core.log(Log.ERROR, "InitApp.doInBackground", "TwitterException occurred during verify_credentials request");
                  Crashlytics.getInstance().core.logException(te);
                  app_instance.trackEvent("Error", "InitApp.doInBackground", "Error: TwitterException occurred during verify_credentials request [status_code=" + te.getStatusCode() + "]");
                  this.errorCode = 1006;
                  success = false;
                  return success;
               }
            }
         }
      }
      if (success)
      {
         publishProgress(app_instance.getString(R.string.init_app_fetch_customer_data));
         // getCustomerData() is non-null here, because reaching this line requires the verify step
         // above to have stored it.
         app_instance.getCustomerData().load(activity.getApplicationContext());
         // Initialize the filter settings if it is null
         if (app_instance.getFilterSettings() == null)
         {
            publishProgress(app_instance.getString(R.string.init_app_initialize_filter_settings));
            app_instance.initFilterSettings();
         }
         if (app_instance.getFollowersDb() == null)
         {
            publishProgress(app_instance.getString(R.string.init_app_initialize_database));
            // The database is built from the customer data loaded above and is reused if it
            // already exists. createTable runs on every start, including when the database is
            // reused.
            app_instance.setFollowersDb(app_instance.getCustomerData().createFollowersDb());
         }
         db_access = app_instance.getFollowersDb();
         db_access.createTable();
         // Start the followers updater service
         publishProgress(app_instance.getString(R.string.init_app_check_pending_followers));
         // The updater service is started on every successful initialization.
         Intent intent = new Intent(activity, FollowersUpdaterService.class);
         activity.startService(intent);
         publishProgress(app_instance.getString(R.string.init_app_check_pending_followers));
         // Start the following service in order to start the pending following operations.
         long[] all_running_op = db_access.getPendingUserIds();
         // The following service starts only when pending ids exist. The ids go in a long[] under
         // "user_id", the same form that FollowClickListener sends.
         if (all_running_op.length > 0)
         {
            Intent following_intent = new Intent(activity, FollowingService.class);
            following_intent.putExtra("user_id", all_running_op);
            activity.startService(following_intent);
         }

         publishProgress("");
      }

      return success;
   }
}
