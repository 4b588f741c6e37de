/*
 * Two maps keyed by sku, filled through the add methods; adding an entry for a sku already present
 * replaces the earlier one.
 */
package com.garreza.follority.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query returned: product details and the customer's purchases, by product id.
 */
public class Inventory {

    private final Map<String, SkuDetails> details = new HashMap<>();
    private final Map<String, BillingPurchase> purchases = new HashMap<>();

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public SkuDetails getDetails(String sku) {
        return details.get(sku);
    }

    /**
     * Returns null when the sku has no purchase; there is no hasPurchase, so callers check for
     * null.
     */
    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public void addDetails(SkuDetails skuDetails) {
        details.put(skuDetails.getSku(), skuDetails);
    }

    public void addPurchase(BillingPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
