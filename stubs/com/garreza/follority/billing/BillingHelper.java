// Stand-in for the Google Play In-App Billing client (IabHelper). Setup succeeds, the inventory
// lists a product's details only where the system property billing.price.<product id> gives its
// price, and holds no purchase; a purchase flow ends unpaid (user canceled). Only
// a test's own call to grantPurchaseForTesting makes a product answer paid; no key, setting or
// date does. Callbacks run synchronously on the caller's thread.
package com.garreza.follority.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing client for the upgrade purchase.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";
    /** Play Billing's BILLING_RESPONSE_RESULT_USER_CANCELED. */
    static final int RESPONSE_USER_CANCELED = 1;

    /** Products granted by tests, with the payload of the flow that bought them ("" if none). */
    private static final Map<String, String> GRANTED = new LinkedHashMap<>();

    private final Context context;
    private final String base64PublicKey;
    private boolean debugLogging;
    private boolean setupDone;
    private boolean disposed;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context;
        // The key is only stored. IabHelper uses it to verify each purchase's signature, but
        // nothing here checks one.
        this.base64PublicKey = base64PublicKey;
    }

    /** Makes the given product answer paid, for tests only. */
    public static void grantPurchaseForTesting(String sku) {
        synchronized (GRANTED) {
            if (!GRANTED.containsKey(sku)) {
                GRANTED.put(sku, "");
            }
        }
    }

    /** Withdraws every grant made by grantPurchaseForTesting. */
    public static void revokePurchasesForTesting() {
        synchronized (GRANTED) {
            GRANTED.clear();
        }
    }

    public void setDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        setupDone = true;
        debug("Setup successful.");
        if (listener != null) {
            listener.onSetupFinished(new BillingResult(0, "Setup successful."));
        }
    }

    /** Every operation ends before its call returns, so none is ever left in progress. */
    public boolean isBusy() {
        return false;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    OnQueryInventoryFinishedListener listener) {
        checkReady("queryInventory");
        Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                String price = System.getProperty("billing.price." + sku);
                if (price != null) {
                    inventory.addDetails(new SkuDetails(sku, price));
                }
            }
        }
        synchronized (GRANTED) {
            for (Map.Entry<String, String> e : GRANTED.entrySet()) {
                inventory.addPurchase(new BillingPurchase(e.getKey(), e.getValue()));
            }
        }
        if (listener != null) {
            listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   BillingPurchaseCallback listener, String developerPayload) {
        checkReady("launchPurchaseFlow");
        BillingPurchase purchase = null;
        synchronized (GRANTED) {
            // A granted product answers Success here, where Play answers ITEM_ALREADY_OWNED for an
            // owned non-consumable. act and requestCode are ignored.
            if (GRANTED.containsKey(sku)) {
                GRANTED.put(sku, developerPayload == null ? "" : developerPayload);
                purchase = new BillingPurchase(sku, developerPayload);
            }
        }
        BillingResult result = purchase != null ? new BillingResult(0, "Success")
                : new BillingResult(RESPONSE_USER_CANCELED, "User canceled.");
        debug("Purchase of " + sku + ": " + result);
        if (listener != null) {
            listener.onPurchaseFinished(result, purchase);
        }
    }

    /** No purchase screen is ever opened, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        // Only flags the helper, whereas IabHelper also unbinds from the billing service.
        setupDone = false;
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    private void checkReady(String operation) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void debug(String msg) {
        if (debugLogging) {
            Log.d(TAG, msg);
        }
    }
}
