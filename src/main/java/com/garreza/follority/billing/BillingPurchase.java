/*
 * Immutable record of one purchase, set once in the constructor; Inventory files it under getSku,
 * so a second purchase with the same sku replaces the first there.
 */
package com.garreza.follority.billing;

/**
 * A completed purchase of one product, with the payload the purchase flow was started with.
 */
public class BillingPurchase {

    private final String sku;
    private final String developerPayload;

    public BillingPurchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
