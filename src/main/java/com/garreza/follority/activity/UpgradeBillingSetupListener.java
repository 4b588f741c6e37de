/*
 * Receives the billing setup result for the upgrade screen and acts only on failure, so a
 * successful setup passes through untouched. A failure is recorded twice, once in Crashlytics and
 * once as a tracked event, before the not-available dialog is shown and its display is tracked as
 * a further event.
 */
package com.garreza.follority.activity;

import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.billing.BillingResult;
import com.garreza.follority.billing.OnSetupFinishedListener;
import com.crashlytics.android.Crashlytics;

/**
 * Handles the end of billing setup. On failure it logs and tracks the result, then shows an error
 * dialog whose close button finishes UpgradeActivity.
 */
class UpgradeBillingSetupListener implements OnSetupFinishedListener {
	/**
	 * Package-visible, and the dialog's button listener is handed this object, through which it
	 * can reach the activity.
	 */
	final UpgradeActivity activity;

	UpgradeBillingSetupListener(UpgradeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult billingResult) {
		if (!billingResult.isSuccess()) {
			// The result is concatenated into the log and event text through its string form.
			Crashlytics
					.getInstance()
					.core.log(
							Log.ERROR,
							"UpgradeActivity.initializeBilling",
							"In-App Billing setup failed [" + billingResult
									+ "]");
			App.getInstance()
					.trackEvent("Error",
							"UpgradeActivity.initializeBilling",
							"Error: In-App Billing setup failed ["
									+ billingResult + "]");
			// setCancelable(false) keeps back presses and outside taps from dismissing the dialog,
			// so the close button is the only way out.
			new android.support.v7.app.AlertDialog.Builder(this.activity)
					.setTitle(this.activity
							.getString(R.string.dialog_title_upgrade_not_available))
					.setMessage(this.activity
							.getString(R.string.dialog_message_upgrade_not_available))
					.setCancelable(false)
					.setPositiveButton(R.string.close, new BillingErrorDialogListener(this))
					.show();
			App.getInstance().trackEvent("Dialog", "Error",
					"Display: upgrade not available");
		}

	}
}
