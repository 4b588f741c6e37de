/*
 * Handles the result of the inventory query started after billing setup. Nothing happens once the
 * activity holds no billingHelper, and a failed query is only logged to Crashlytics and tracked.
 * On success the upgrade product's price is stored in App when its details are present. A purchase
 * of that product that handlePurchase accepts makes the customer premium, switches the action bar
 * title and loads an ad request into the activity's ad view.
 */
package com.garreza.follority.activity;

import android.support.v7.app.ActionBar;
import android.util.Log;

import com.garreza.follority.App;
import com.garreza.follority.R;
import com.garreza.follority.billing.BillingResult;
import com.garreza.follority.billing.Inventory;
import com.garreza.follority.billing.OnQueryInventoryFinishedListener;
import com.garreza.follority.billing.BillingPurchase;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class InventoryListener implements OnQueryInventoryFinishedListener {

    final MainActivity activity;

    InventoryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result,
                                             Inventory inventory) {
        if (activity.billingHelper == null) {
            return;
        }

        if (result.isFailure()) {
            String errorMessage = "In-App Billing failed to query inventory"
                    + " [" + result + "]";
            Crashlytics.getInstance().core.log(Log.ERROR,
                    "MainActivity.onQueryInventoryFinished",
                    errorMessage);
            App.getInstance().trackEvent("Error",
                    "MainActivity.onQueryInventoryFinished",
                    "Error: " + errorMessage);
        } else {
            // The price is stored whether or not the product was bought, so App has it even for
            // customers who have not upgraded.
            if (inventory.hasDetails("follority_upgrade_1")) {
                App.getInstance().setUpgradePrice(inventory.getDetails("follority_upgrade_1").getPrice());
            }
            BillingPurchase purchase = inventory.getPurchase("follority_upgrade_1");
            // Because && short-circuits, handlePurchase is only called when a purchase exists; a
            // false result leaves the customer unchanged.
            if (purchase != null && activity.handlePurchase(purchase)) {
                App.getInstance().getCustomerData().setPremium();

                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(activity.getString(R.string.app_premium_name));
                }
                // The view is kept in the activity's adView field, so the activity holds it after
                // this callback returns.
                activity.adView = (AdView) activity.findViewById(R.id.ad_view);

                // The ads library serves test ads to the emulator and to each listed device ID.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("B72BC7FD7EB379A118E0BFE1A8B56251")
                        .addTestDevice("18EC26AFE4489524EAAB22098A2BB6EC")
                        .addTestDevice("ED2AB3E1F7140F5151E05B926B305F0F")
                        .addTestDevice("9BB6DCFDE03B390E2D6E04965E34F677")
                        .build();
                activity.adView.loadAd(adRequest);
            }
        }
    }
}
