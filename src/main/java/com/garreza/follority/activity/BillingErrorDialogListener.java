/*
 * Finishes the activity reached through the held UpgradeBillingSetupListener on any button press,
 * so dismissing this dialog leaves that screen.
 */
package com.garreza.follority.activity;

import android.content.DialogInterface;

class BillingErrorDialogListener implements DialogInterface.OnClickListener {
	private final UpgradeBillingSetupListener owner;

	BillingErrorDialogListener(UpgradeBillingSetupListener billingSetupCallback) {
		this.owner = billingSetupCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.activity.finish();
	}
}
