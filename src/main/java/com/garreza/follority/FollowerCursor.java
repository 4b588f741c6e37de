package com.garreza.follority;

import com.garreza.follority.userlist.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import twitter4j.User;

/**
 * @brief Information saved between paged calls to Followers.getFollowersIDs()
 *
 * In order to get all user's followers a method is used where Twitter sends a pre-set number of IDs and a marker for the next
 * block of followers. The marker or 'cursor' is saved here until the final block has been processed and the follower IDS handled.
 * The same page of follower IDs is then extracted from the full array of follower IDS and sent to Users.lookupUsers() which
 * returns more information on all the suppied twitter IDs.
 *
 *
 */
public class FollowerCursor {

	private User user;
	// Marker of the next page to be returned
	private long cursor;
	// Number of IDs to return from each page
	private int pageSize;

	// Follower information downloaded so far
	private ArrayList<UserInfo> entries;

	// Array of twitter IDs extracted from Followers.getFollowersIDS()
	private ArrayList<Long> ids;

	/**
	 * @param user The parent twitter user for whom followers are being downloaded
	 */
	public FollowerCursor(User user) {
		this.user = user;
		// A cursor of -1 asks Twitter for the first page of follower IDs.
		cursor = -1;
		// This matches the 100-ID limit of a single users/lookup call.
		pageSize = 100;

		entries = new ArrayList<UserInfo>();
		ids = new ArrayList<Long>();
	}

	/**
	 * Get the parent user for which these are follower IDs
	 * @return Twitter user
	 */
	public User getUser() {
		return user;
	}

	/**
	 * The marker used to identify the next page of follower IDs
	 * @return Cursor marker
	 */
	public long getCursor() {
		return cursor;
	}

	/**
	 * Set the marker used to identify the next page of follower IDs
	 * @param cursor Cursor marker
	 */
	public void setCursor(long cursor) {
		this.cursor = cursor;
	}

	/**
	 * Add additional follower IDs from a single Followers.getFollowersIDs() call
	 * @param addIds Twitter IDs to add to the collection
	 */
	public void addIds(long[] addIds) {
		for (long id : addIds) {
			ids.add(id);
		}
	}

	public boolean hasMore() {
		// True when fewer than a full page of unprocessed IDs remain. For example, 150 IDs and 100
		// entries gives 200 > 150. A next cursor of 0 means Twitter has no further page.
		return cursor != 0 && entries.size() + pageSize > ids.size();
	}

	/**
	 * Retrieve the next block of size 'pageSize' from the array of follower IDs
	 * @return Block of follower IDs
	 */
	public long[] nextIds() {
		int nextEndBlock = entries.size() + pageSize;
		int endIndex = (nextEndBlock > ids.size()) ? ids.size() : nextEndBlock;
		// The page starts after the entries already added, so each added entry must correspond to
		// one ID, in order. With 250 IDs and 200 entries this returns IDs 200 to 249. subList is a
		// view onto ids, which is why it is copied below.
		List<Long> nextIds = ids.subList(entries.size(), endIndex);

		// Copy to a primitive array, required by Twitter4J for Users.lookupUsers()
		long[] nextIdsArr = new long[nextIds.size()];
		Iterator<Long> iterator = nextIds.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			nextIdsArr[index] = iterator.next();
			++index;
		}
		return nextIdsArr;
	}

	/**
	 * Check whether follower artifact has been fully downloaded
	 * @return True if all expected follower blocks have been handled
	 */
	public boolean isComplete() {
		// This compares against the follower count reported on the user object, not against the
		// number of IDs collected.
		return user.getFollowersCount() == entries.size();
	}

	/**
	 * Return the number of followers that have been downloaded
	 * @return Number of followers
	 */
	public int getEntryCount() {
		return entries.size();
	}

	/**
	 * Each follower IDs handled is expanded to more information held in a UserInfo object
	 * @param newEntry Follower information
	 */
	public void addEntry(UserInfo newEntry) {
		entries.add(newEntry);
	}

	public ArrayList<UserInfo> getEntries() {
		return entries;
	}
}
