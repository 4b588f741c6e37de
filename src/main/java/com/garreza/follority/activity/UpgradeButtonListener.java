/*
 * Starts the upgrade purchase when the upgrade button is clicked. If the billing helper is not
 * busy, the listener swaps the button for a spinner and launches the purchase flow with the
 * upgrade SKU, request code 1001 and the activity's purchaseObserver as the callback. An
 * IllegalStateException from the launch is logged, tracked and reported in a dialog.
 */
package com.garreza.follority.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.ui.CircularProgressView;
import com.crashlytics.android.Crashlytics;

class UpgradeButtonListener implements View.OnClickListener {
	private final UpgradeActivity activity;
	private final Button button;

	UpgradeButtonListener(UpgradeActivity activity, Button button) {
		super();
		this.activity = activity;
		this.button = button;
	}

	@Override
	public void onClick(View v) {

		// While the helper reports busy, the click does nothing, so a second flow is not launched
		// on top of one that is already running.
		if (!this.activity.billingHelper.isBusy()) {
			CircularProgressView spinner = (CircularProgressView) this.activity
					.findViewById(R.id.upgrade_circular_progress_view);
			// Hiding the button before the launch blocks further taps during the flow;
			// PurchaseFinishedListener makes the upgrade button visible again when the flow
			// finishes.
			button.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
			try {
				this.activity.billingHelper
						.launchPurchaseFlow(this.activity,
								"follority_upgrade_1",
								1001,
								this.activity.purchaseObserver,
								"i_dont_have_a_payload_token");
			} catch (IllegalStateException e) {
				Crashlytics
						.getInstance()
						.core.log(
								Log.ERROR,
								"UpgradeActivity.initializeUserInterface",
								"IllegalStateException occurred during the subscription purchase flow");
				Crashlytics.getInstance().core.logException(e);
				App.getInstance()
						.trackEvent("Error",
								"UpgradeActivity.initializeUserInterface",
								"Error: IllegalStateException occurred during the subscription purchase flow");
				new android.support.v7.app.AlertDialog.Builder(this.activity)
						.setTitle(this.activity.getString(R.string.dialog_title_internal_error))
						.setMessage(this.activity
								.getString(R.string.dialog_message_internal_error))
						.setCancelable(true).show();
			}
		}

	}
}
