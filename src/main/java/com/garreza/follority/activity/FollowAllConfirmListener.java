/*
 * Handles a click in the follow-all dialog by calling followAll on the activity's fragment; the
 * button index is not checked.
 */
package com.garreza.follority.activity;

import android.content.DialogInterface;

class FollowAllConfirmListener implements DialogInterface.OnClickListener {
	final UserListActivity activity;

	FollowAllConfirmListener(UserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.userListFragment.followAll();
	}
}
