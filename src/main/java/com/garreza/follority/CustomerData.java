/*
 * Built from a twitter4j User, then filled with counts through setFollowCounts and with saved
 * values through load, and written back with save to the default shared preferences. Every key
 * ends in the customer id, so two accounts on one device keep separate checkpoints and follow
 * counts. followingsCount is the Twitter following count, while followingCount counts follows made
 * through the app and drives the follow limit.
 */
package com.garreza.follority;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garreza.follority.database.FollowersDbHelper;

import twitter4j.User;

/**
 * The signed-in customer: the verified Twitter user, the follower and following counts, the
 * checkpoint they are compared with, the premium flag and the number of follows queued through the
 * app against the follow limit. Saved values are keyed by customer id.
 */
public class CustomerData {

	/**
	 * 15 minutes in milliseconds: 15 × 60 × 1000 = 900,000.
	 */
	private static final long VERIFICATION_PERIOD = 15 * 60 * 1000;
	private static final int FREE_FOLLOW_LIMIT = 100;
	private static final int PREMIUM_FOLLOW_LIMIT = 5000;

	private long id;
	private String name;
	private String screenName;
	private String profileImageUrl;
	private boolean verified;

	private int followersCount;
	private int followingsCount;
	/**
	 * 0 until setFollowCounts runs, which makes needsVerification return true for a fresh object.
	 */
	private long countsTime;

	private long checkpointTime;
	private int checkpointFollowers;
	private int checkpointFollowings;

	/**
	 * Neither load nor save reads or writes this flag, so it is set only through setPremium on
	 * this object.
	 */
	private boolean premium;
	private boolean adviceShown;
	private int followingCount;

	public CustomerData(User user) {
		id = user.getId();
		name = user.getName();
		screenName = user.getScreenName();
		profileImageUrl = user.getProfileImageURL();
		verified = user.isVerified();
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setFollowCounts(int followers, int followings) {
		followersCount = followers;
		followingsCount = followings;
		countsTime = System.currentTimeMillis();
	}

	public void updateCounts(int followers, int followings) {
		setFollowCounts(followers, followings);
	}

	/**
	 * The counts are verified again once they are older than 15 minutes.
	 */
	public boolean needsVerification() {
		return System.currentTimeMillis() - countsTime > VERIFICATION_PERIOD;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFollowingsCount() {
		return followingsCount;
	}

	public long getCheckpointTime() {
		return checkpointTime;
	}

	/**
	 * Example: 520 followers now against a checkpoint of 500 gives 20; a drop in followers gives a
	 * negative number.
	 */
	public int getFollowersSinceCheckpoint() {
		return followersCount - checkpointFollowers;
	}

	public int getFollowingsSinceCheckpoint() {
		return followingsCount - checkpointFollowings;
	}

	/**
	 * 0 while the customer follows nobody.
	 */
	public double getFollowersFollowingsRatio() {
		// Example: 300 followers and 150 followings give 2.0; the cast keeps the fraction, so 150
		// followers and 300 followings give 0.5 rather than 0.
		return followingsCount == 0 ? 0 : (double) followersCount / followingsCount;
	}

	public boolean isFreeVersion() {
		return !premium;
	}

	public void setPremium() {
		premium = true;
	}

	public boolean shouldShowAds() {
		return isFreeVersion();
	}

	public boolean shouldShowAdvice() {
		return !adviceShown;
	}

	public void setAdviceShown() {
		adviceShown = true;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public int getFollowLimit() {
		return premium ? PREMIUM_FOLLOW_LIMIT : FREE_FOLLOW_LIMIT;
	}

	/**
	 * Example: a free customer with 100 queued follows has reached the limit of 100; after
	 * setPremium the limit becomes 5000.
	 */
	public boolean isFollowLimitReached() {
		return followingCount >= getFollowLimit();
	}

	public void incrementFollowingCount() {
		followingCount += 1;
	}

	/**
	 * Reads the values saved for this customer. The first time the customer is seen, the current
	 * counts become the checkpoint.
	 */
	public void load(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		checkpointTime = prefs.getLong("checkpoint_time_" + id, 0);
		// A missing key reads as 0, which marks a customer never saved before; setFollowCounts
		// must run first or the checkpoint starts from zero counts. The new checkpoint lives only
		// in memory until save is called.
		if (checkpointTime == 0) {
			checkpointTime = System.currentTimeMillis();
			checkpointFollowers = followersCount;
			checkpointFollowings = followingsCount;
		} else {
			checkpointFollowers = prefs.getInt("checkpoint_followers_" + id, 0);
			checkpointFollowings = prefs.getInt("checkpoint_followings_" + id, 0);
		}
		adviceShown = prefs.getBoolean("advice_shown_" + id, false);
		followingCount = prefs.getInt("following_count_" + id, 0);
	}

	public void save(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("checkpoint_time_" + id, checkpointTime)
				.putInt("checkpoint_followers_" + id, checkpointFollowers)
				.putInt("checkpoint_followings_" + id, checkpointFollowings)
				.putBoolean("advice_shown_" + id, adviceShown)
				.putInt("following_count_" + id, followingCount)
				.apply();
	}

	public FollowersDbHelper createFollowersDb() {
		return new FollowersDbHelper(App.getInstance(), id);
	}
}
