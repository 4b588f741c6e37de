/*
 * Handles the end of an upgrade purchase flow for UpgradeActivity by reading its billingHelper and
 * views directly. It restores the upgrade button and hides the spinner. Then it takes one of four
 * paths: it reports a failure, stops if the activity rejects the purchase, logs an unexpected SKU,
 * or marks the customer premium and replaces the commercial content with a done message.
 */
package com.garreza.follority.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.billing.BillingPurchase;
import com.garreza.follority.billing.BillingPurchaseCallback;
import com.garreza.follority.billing.BillingResult;
import com.garreza.follority.ui.CircularProgressView;
import com.crashlytics.android.Crashlytics;

class PurchaseFinishedListener implements BillingPurchaseCallback {
	private final UpgradeActivity activity;

	PurchaseFinishedListener(UpgradeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
		// A null billingHelper ends handling before any view is looked up or changed.
		if (this.activity.billingHelper == null) {
			return;
		}
		CircularProgressView spinner = (CircularProgressView) this.activity
				.findViewById(R.id.upgrade_circular_progress_view);
		Button upgradeButton = (Button) this.activity
				.findViewById(R.id.upgrade_button);
		// The button and spinner are reset before the result is checked, so every outcome past the
		// null check shows the button again.
		upgradeButton.setVisibility(View.VISIBLE);
		spinner.setVisibility(View.GONE);
		// The failure dialog is cancelable and has no buttons; the result is also logged to
		// Crashlytics and tracked as an Error event.
		if (result.isFailure()) {
			new android.support.v7.app.AlertDialog.Builder(this.activity)
					.setTitle(this.activity
							.getString(R.string.dialog_title_upgrade_not_available))
					.setMessage(this.activity
							.getString(R.string.dialog_message_upgrade_not_available))
					.setCancelable(true).show();
			Crashlytics
					.getInstance()
					.core.log(
							Log.ERROR,
							"UpgradeActivity.onIabPurchaseFinished",
							"Error purchasing: " + result);
			App.getInstance()
					.trackEvent("Error",
							"UpgradeActivity.onIabPurchaseFinished",
							"Error: failure while purchasing [" + result + "]");
			return;
		} else if (!this.activity.handlePurchase(purchase)) {
			return;
		}

		Log.d("UpgradeActivity",
				"onIabPurchaseFinished Purchase successful.");

		// Only the SKU that UpgradeButtonListener launches counts as the upgrade; any other SKU is
		// logged and the upgrade content stays as it is.
		if (!purchase.getSku().equals(
				"follority_upgrade_1")) {
			Crashlytics
					.getInstance()
					.core.log(Log.ERROR,
							"UpgradeActivity.onIabPurchaseFinished",
							"Unknown SKU:" + purchase.getSku());
			App.getInstance()
					.trackEvent("Error",
							"UpgradeActivity.onIabPurchaseFinished",
							"Error: unknown SKU [" + purchase.getSku()
									+ "]");
			return;
		}
		else{
		Log.d("UpgradeActivity",
				"onIabPurchaseFinished Purchase is premium upgrade. Congratulating user.");
		// Premium is recorded before the views change; then the commercial layout and the
		// already-upgraded text are hidden and the done text is shown.
		App.getInstance().getCustomerData().setPremium();
		LinearLayout layout = (LinearLayout) this.activity
				.findViewById(R.id.upgrade_commercial_content_layout);
		layout.setVisibility(View.GONE);
		TextView alreadyUpgradedTextView = (TextView) this.activity
				.findViewById(R.id.already_upgraded_textview);
		alreadyUpgradedTextView.setVisibility(View.GONE);
		TextView upgradeDoneTextView = (TextView) this.activity
				.findViewById(R.id.upgrade_done_textview);
		upgradeDoneTextView.setVisibility(View.VISIBLE);
		}
	}
}
