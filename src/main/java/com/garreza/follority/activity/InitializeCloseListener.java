/*
 * Finishes the held InitializeActivity on any button press in the dialog, whatever the value of
 * which.
 */
package com.garreza.follority.activity;

import android.content.DialogInterface;

class InitializeCloseListener implements DialogInterface.OnClickListener {
	private final InitializeActivity activity;

	InitializeCloseListener(InitializeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
