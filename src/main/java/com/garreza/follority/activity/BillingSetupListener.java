/*
 * Handles the end of in-app billing setup for MainActivity. A failed result is logged to
 * Crashlytics, tracked as an error event, and nothing else happens. After a successful setup it
 * starts an asynchronous inventory query for the single product "follority_upgrade_1" through the
 * activity's billingHelper, passing the activity's inventoryListener so the result continues in
 * InventoryListener.
 */
package com.garreza.follority.activity;

import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.billing.BillingResult;
import com.garreza.follority.billing.OnSetupFinishedListener;
import com.crashlytics.android.Crashlytics;

import java.util.Collections;

class BillingSetupListener implements OnSetupFinishedListener {

    final MainActivity activity;

    BillingSetupListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // The message is built on every call but only used on the failure path.
        String errorMessage = "In-App Billing setup failed [" + result + "]";
        if (!result.isSuccess()) {
            Crashlytics.getInstance().core.log(Log.ERROR,
                    "MainActivity.initializeBilling",
                    errorMessage);
            App.getInstance().trackEvent("Error",
                    "MainActivity.initializeBilling",
                    "Error: " + errorMessage);
            return;
        }

        // With no billingHelper left on the activity, a successful setup starts no query.
        if (activity.billingHelper == null) {
            return;
        }
        activity.billingHelper.queryInventoryAsync(true, Collections.singletonList("follority_upgrade_1"),
                activity.inventoryListener);
    }
}
