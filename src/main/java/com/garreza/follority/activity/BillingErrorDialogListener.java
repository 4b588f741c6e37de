package com.garreza.follority.activity;

import android.content.DialogInterface;

/**
 * Close button of the billing setup error dialog. It leaves the upgrade screen by finishing the
 * owner's activity.
 */
class BillingErrorDialogListener implements DialogInterface.OnClickListener {
	private final BillingSetupListener2 owner;

	BillingErrorDialogListener(BillingSetupListener2 billingSetupCallback) {
		this.owner = billingSetupCallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.activity.finish();
	}
}
