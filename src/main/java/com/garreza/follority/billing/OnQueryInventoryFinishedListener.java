/*
 * Single-method callback; callers must check the result before using the inventory.
 */
package com.garreza.follority.billing;

/**
 * Called when an inventory query ends; the inventory is null on failure.
 */
public interface OnQueryInventoryFinishedListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
