/*
 * Finishes the activity held by the given TwitterSignInCallback on any button press, whatever the
 * value of which.
 */
package com.garreza.follority.activity;

import android.content.DialogInterface;

class TwitterFailDialogListener implements DialogInterface.OnClickListener {
	private final TwitterSignInCallback owner;

	TwitterFailDialogListener(TwitterSignInCallback twitterSignInCallback) {
		this.owner = twitterSignInCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.activity.finish();
	}
}
