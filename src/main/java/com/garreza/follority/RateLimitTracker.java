package com.garreza.follority;

import java.util.Map;

import twitter4j.IDs;
import twitter4j.RateLimitStatus;
import twitter4j.ResponseList;
import twitter4j.User;

/**
 * Keeps track of client rate limiting, returned as part of server REST API calls.
 *
 */
public class RateLimitTracker {

	/**
	 * All fields stay zero until an update call. Before that, every getter returns 0 available,
	 * because the zero reset time has already passed and the stored limit is 0.
	 */
	private int userShowLimit;
	private long userShowReset;
	private int userShowRemaining;

	private int verifyLimit;
	private long verifyReset;
	private int verifyRemaining;

	private int followersLimit;
	private long followersReset;
	private int followersRemaining;

	private int usersLookupLimit;
	private long usersLookupReset;
	private int usersLookupRemaining;

	private int otherLimit;
	private long otherReset;
	private int otherRemaining;
	
	// startup limits
	private final int maxUserShow = 180;
	private final int maxVerify = 15;
	private final int maxFollowers = 15;
	private final int maxUsersLookup = 180;
	private final int maxOther = maxUserShow;

	public RateLimitTracker() {
	}

	/**
	 * Check how many twitter showUser requests are is still available in the current time window
	 * @return Number of available showUser() requests
	 */
	public int getUserShowAvailable() {
		// Once the reset time has passed, a new window has started, so the full limit is available
		// even though the stored remaining count is stale.
		if (System.currentTimeMillis() > userShowReset) {
			return userShowLimit;
		} else {
			return userShowRemaining;
		}
	}

	/**
	 * Extract rate limiting information attached to a User object
	 * @param user Twitter user
	 */
	public void updateUserShowLimits(User user) {
		if ( (user != null) && (user.getRateLimitStatus() != null) ) {
			userShowLimit = user.getRateLimitStatus().getLimit();
			// Twitter reports the reset as epoch seconds. Multiplying by 1000L converts to
			// milliseconds for comparison with currentTimeMillis and promotes the value to long,
			// which avoids int overflow.
			userShowReset = user.getRateLimitStatus().getResetTimeInSeconds() * 1000L;
			userShowRemaining = user.getRateLimitStatus().getRemaining();
		} else {
			// When no status is returned, assume a new window starts in 15 minutes (900000 ms) and
			// allow one more request.
			long curTime = System.currentTimeMillis();
			userShowLimit = maxUserShow;
			userShowReset = curTime + (15 * 60 * 1000);
			userShowRemaining = 1;
		}
	}

	/**
	 * Check how many verify credentials requests are still available in the current time window
	 * @return Number of available verify credentials requests
	 */
	public int getVerifyAvailable() {
		if (System.currentTimeMillis() > verifyReset) {
			return verifyLimit;
		} else {
			return verifyRemaining;
		}
	}

	/**
	 * Extract rate limiting information attached to a User object
	 * @param user Twitter user
	 */
	public void updateVerifyLimits(User user) {
		if ( (user != null) && (user.getRateLimitStatus() != null) ) {
			verifyLimit = user.getRateLimitStatus().getLimit();
			verifyReset = user.getRateLimitStatus().getResetTimeInSeconds() * 1000L;
			verifyRemaining = user.getRateLimitStatus().getRemaining();
		} else {
			long curTime = System.currentTimeMillis();
			verifyLimit = maxVerify;
			verifyReset = curTime + (15 * 60 * 1000);
			verifyRemaining = 1;
		}
	}

	public int getSecondsUntilVerifyReset() {
		long now = System.currentTimeMillis();
		// The millisecond difference is cast to int before dividing. The result is negative once
		// the reset time has passed.
		return (int)(verifyReset - now)/1000;
	}
	
	public long getFollowersResetTime() {
		return followersReset;	
	}
	
	public int getFollowersAvailable() {
		if (System.currentTimeMillis() > followersReset) {
			return followersLimit;
		} else {
			return followersRemaining;
		}
	}

	/**
	 * Extract rate limiting information attached to an IDs object
	 * @param ids Twitter IDs object
	 */
	public void updateFollowersLimits(IDs ids) {
		if ( (ids != null) && (ids.getRateLimitStatus() != null) ) {
			followersLimit = ids.getRateLimitStatus().getLimit();
			followersReset = ids.getRateLimitStatus().getResetTimeInSeconds() * 1000L;
			followersRemaining = ids.getRateLimitStatus().getRemaining();
		} else {
			long curTime = System.currentTimeMillis();
			followersLimit = maxFollowers;
			followersReset = curTime + (15 * 60 * 1000);
			followersRemaining = 1;
		}
	}

	/**
	 * Check how many twitter usersLookup requests are is still available in the current time window
	 * @return Number of available usersLookup() requests
	 */
	public int getUsersLookupAvailable() {
		if (System.currentTimeMillis() > usersLookupReset) {
			return usersLookupLimit;
		} else {
			return usersLookupRemaining;
		}
	}

	/**
	 * Extract rate limiting information attached to a ResponseList of User objects
	 * @param userList Twitter user list
	 */
	public void updateUsersLookupLimits(ResponseList<User> userList) {
		if ( (userList != null) && (userList.getRateLimitStatus() != null) ) {
			usersLookupLimit = userList.getRateLimitStatus().getLimit();
			usersLookupReset = userList.getRateLimitStatus().getResetTimeInSeconds() * 1000L;
			usersLookupRemaining = userList.getRateLimitStatus().getRemaining();
		} else {
			long curTime = System.currentTimeMillis();
			usersLookupLimit = maxUsersLookup;
			usersLookupReset = curTime + (15 * 60 * 1000);
			usersLookupRemaining = 1;
		}
	}

	/**
	 * Extract rate limiting information attached to a Map of rate limits
	 * @param rateMap Map of rate limit statuses keyed by endpoint
	 */
	public void updateAllLimits(Map<String, RateLimitStatus> rateMap) {
		long curTime = System.currentTimeMillis();

		// The keys are the endpoint paths used in Twitter's rate limit status response.
		RateLimitStatus userShow = rateMap.get("/users/show/:id");
		if (userShow != null) {
			userShowLimit = userShow.getLimit();
			userShowReset = userShow.getResetTimeInSeconds() * 1000L;
			userShowRemaining = userShow.getRemaining();
		} else {
			userShowLimit = maxUserShow;
			userShowReset = curTime + (15 * 60 * 1000);
			userShowRemaining = 1;
		}

		RateLimitStatus verify = rateMap.get("/account/verify_credentials");
		if (verify != null) {
			verifyLimit = verify.getLimit();
			verifyReset = verify.getResetTimeInSeconds() * 1000L;
			verifyRemaining = verify.getRemaining();
		} else {
			verifyLimit = maxVerify;
			verifyReset = curTime + (15 * 60 * 1000);
			verifyRemaining = 1;
		}

		RateLimitStatus followers = rateMap.get("/followers/ids");
		if (followers != null) {
			followersLimit = followers.getLimit();
			followersReset = followers.getResetTimeInSeconds() * 1000L;
			followersRemaining = followers.getRemaining();
		} else {
			followersLimit = maxFollowers;
			followersReset = curTime + (15 * 60 * 1000);
			followersRemaining = 1;
		}

		RateLimitStatus usersLookup = rateMap.get("/users/lookup");
		if (usersLookup != null) {
			usersLookupLimit = usersLookup.getLimit();
			usersLookupReset = usersLookup.getResetTimeInSeconds() * 1000L;
			usersLookupRemaining = usersLookup.getRemaining();
		} else {
			usersLookupLimit = maxUsersLookup;
			usersLookupReset = curTime + (15 * 60 * 1000);
			usersLookupRemaining = 1;
		}

		// All other REST API calls share the 'other' rate limit counter.
		otherLimit = maxOther;
		otherReset = curTime + (15 * 60 * 1000);
		otherRemaining = otherLimit - 5;
	}
}
