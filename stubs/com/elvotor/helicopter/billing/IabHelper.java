// Stand-in for the in-app billing helper (not served by any registry here). There is no store to
// pay with: setup succeeds, the inventory holds no purchase, and a purchase flow ends without a
// purchase, which the listener is told. Every answer is given before the call returns.
package com.elvotor.helicopter.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IabHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private boolean debugLogging;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("setup done");
        listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        log("inventory queried: no purchase");
        listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), new Inventory());
    }

    /** No call runs on after it returns, so there is nothing to end. */
    public void flagEndAsync() {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        log("purchase of " + sku + ": not made");
        listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED,
                "No purchase made: there is no store on this device to pay " + sku + " with"), null);
    }

    private void log(String message) {
        if (debugLogging) {
            Log.i("Billing", message);
        }
    }
}
