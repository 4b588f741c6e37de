/*
 * Keeps one process-wide instance, set in onCreate, through which screens and tasks reach the
 * signed-in customer's Twitter client, rate limit tracker, customer data, filter settings and
 * followers database. The parts are built in order: initTwitter needs an active session,
 * initRateLimitTracker then queries through that client, and initFilterSettings reads the customer
 * data set before it. isInitialized checks that these five are present, and purgeData closes the
 * database and resets everything to its starting value.
 */
package com.garreza.follority;

import android.app.Application;
import android.util.Log;

import com.garreza.follority.database.FollowersDbHelper;
import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.core.TwitterSession;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The application: holds the state that the screens, tasks and services share once the customer
 * is signed in. The app is initialized while all of that state is present.
 */
public class App extends Application {

	/**
	 * Null until onCreate runs, so every static caller, such as ErrorMessages and
	 * CustomerData.createFollowersDb, depends on the framework having created the application
	 * first.
	 */
	private static App instance;

	private Twitter twitter;
	private RateLimitTracker rateLimitTracker;
	private CustomerData customerData;
	private FilterSettings filterSettings;
	private FollowersDbHelper followersDb;
	private FollowerCursor targetUserData;
	/**
	 * Starts as the empty string rather than null, and purgeData restores the empty string, so
	 * callers can show it without a null check.
	 */
	private String upgradePrice = "";

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Builds the Twitter access from the app's consumer key and the active session's access
	 * token. Stays null without an active session.
	 */
	public void initTwitter() {
		TwitterSession session = com.twitter.sdk.android.Twitter.getSessionManager().getActiveSession();
		if (session == null) {
			return;
		}
		// The app credentials and the session's token and secret go into one configuration, so the
		// client built below acts as that session's user.
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(StringDecoder.decodeFirst())
				.setOAuthConsumerSecret(StringDecoder.decodeSecond())
				.setOAuthAccessToken(session.getAuthToken().token)
				.setOAuthAccessTokenSecret(session.getAuthToken().secret);
		twitter = new TwitterFactory(builder.build()).getInstance();
	}

	public Twitter getTwitter() {
		return twitter;
	}

	/**
	 * On a failed request the tracker stays null.
	 */
	public void initRateLimitTracker() {
		try {
			// The tracker reaches the field only after updateAllLimits returns, so a failed
			// request never leaves a partly filled tracker in place.
			RateLimitTracker tracker = new RateLimitTracker();
			tracker.updateAllLimits(twitter.getRateLimitStatus());
			rateLimitTracker = tracker;
		} catch (TwitterException e) {
			Crashlytics.getInstance().core.logException(e);
		}
	}

	public RateLimitTracker getRateLimitTracker() {
		return rateLimitTracker;
	}

	public CustomerData getCustomerData() {
		return customerData;
	}

	public void setCustomerData(CustomerData customerData) {
		this.customerData = customerData;
	}

	/**
	 * Needs the customer data, whose id keys the saved filter.
	 */
	public void initFilterSettings() {
		// Built and loaded in a local and only then published, so getFilterSettings never hands
		// out a half-loaded object.
		FilterSettings settings = new FilterSettings();
		settings.loadValues(this);
		settings.loadFromPreferences(this);
		filterSettings = settings;
	}

	public FilterSettings getFilterSettings() {
		return filterSettings;
	}

	public FollowersDbHelper getFollowersDb() {
		return followersDb;
	}

	public void setFollowersDb(FollowersDbHelper followersDb) {
		this.followersDb = followersDb;
	}

	public void setTargetUser(User user) {
		targetUserData = new FollowerCursor(user);
	}

	public FollowerCursor getTargetUserData() {
		return targetUserData;
	}

	public String getUpgradePrice() {
		return upgradePrice;
	}

	public void setUpgradePrice(String upgradePrice) {
		this.upgradePrice = upgradePrice;
	}

	/**
	 * targetUserData and upgradePrice are left out, so having no chosen target does not make the
	 * app uninitialized.
	 */
	public boolean isInitialized() {
		return twitter != null && rateLimitTracker != null && customerData != null
				&& filterSettings != null && followersDb != null;
	}

	/**
	 * True once the state is lost, while the screens send the customer back to the start.
	 */
	public boolean isReinitializing() {
		return !isInitialized();
	}

	/**
	 * Drops the customer's state, as after signing out.
	 */
	public void purgeData() {
		// The database is closed before its reference is dropped, since nothing could close it
		// after the field is nulled.
		if (followersDb != null) {
			followersDb.close();
		}
		twitter = null;
		rateLimitTracker = null;
		customerData = null;
		filterSettings = null;
		followersDb = null;
		targetUserData = null;
		upgradePrice = "";
	}

	public void trackEvent(String category, String action, String label) {
		Log.i("Follority", category + " | " + action + " | " + label);
	}
}
