/*
 * Closes the about screen: any click on the view this listener is attached to finishes the held
 * AboutActivity.
 */
package com.garreza.follority.activity;

import android.view.View;

class AboutCloseListener implements View.OnClickListener {
	private final AboutActivity activity;

	AboutCloseListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
