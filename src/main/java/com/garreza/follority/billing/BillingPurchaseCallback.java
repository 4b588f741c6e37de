/*
 * Single-method callback, so callers can pass a lambda or an anonymous class.
 */
package com.garreza.follority.billing;

/**
 * Called when a purchase flow ends; the purchase is null unless the result is a success.
 */
public interface BillingPurchaseCallback {
    void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
}
