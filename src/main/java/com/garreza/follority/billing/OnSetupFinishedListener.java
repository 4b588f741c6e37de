/*
 * Single-method callback given only the result; UpgradeBillingSetupListener implements it.
 */
package com.garreza.follority.billing;

/**
 * Called when billing setup ends, successfully or not.
 */
public interface OnSetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
