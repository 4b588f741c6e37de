/*
 * Immutable pair set in the constructor; the price is kept as display text rather than a number,
 * and Inventory files it by getSku.
 */
package com.garreza.follority.billing;

/**
 * Store listing of one product: its id and its formatted price.
 */
public class SkuDetails {

    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
