/*
 * Runs in-app purchases through IabHelper and records a purchased product in the default
 * SharedPreferences. initBilling must come first: it sets the activity, preferences and helper,
 * starts setup, and queries inventory once setup succeeds. launchPurchase stores the SKU and
 * product name in fields and starts the purchase flow on the UI thread. The hosting activity's
 * results come in through handleActivityResult and finish in purchaseListener. A successful,
 * verified purchase of that SKU, or response code 7, saves a flag keyed by the product name and
 * broadcasts "Category_Intent".
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dorvinia.photomixer.util.IabHelper;
import com.dorvinia.photomixer.util.IabResult;
import com.dorvinia.photomixer.util.Inventory;
import com.dorvinia.photomixer.util.Purchase;

public class InAppPurchaseManager {
    Activity activity;
    Context context;

    IabHelper billingHelper;
    SharedPreferences prefs;

    String base64Key = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Sent with each purchase; verifyPurchase accepts a purchase only if the same string comes
     * back.
     */
    String payload = "ANY_PAYLOAD_STRING";

    /**
     * Hold the values of the most recent launchPurchase call, which purchaseListener reads when a
     * result arrives.
     */
    String sku = "";
    String productName = "";

    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("Pic Maker", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) return;

            // Failures are not handled here.
            if (result.isFailure()) {
            }
        }
    };

    IabHelper.PurchaseFinishedListener purchaseListener =
            new IabHelper.PurchaseFinishedListener() {
                @Override
                public void onPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d("Pic Maker", "Purchase finished: " + result + ", purchase: " + purchase);

                    // if we were disposed of in the meantime, quit.
                    if (billingHelper == null) return;

                    if (result.isFailure()) {
                        // The failure is logged and shown in a dialog; only code 7 still records
                        // the product and sends the broadcast.
                        reportError("Error purchasing: " + result);
                        if (result.getResponse() == 7) {        // already purchased item
                            savePurchaseState();
                            Intent it = new Intent("Category_Intent");
                            activity.sendBroadcast(it);
                        }
                        return;
                    }
                    if (!verifyPurchase(purchase)) {
                        reportError("Error purchasing. Authenticity verification failed.");
                        return;
                    }

                    Log.d("Pic Maker", "Purchase successful.");
                    // Only a purchase of the SKU last launched is recorded.
                    if (purchase.getSku().equals(sku)) {
                        savePurchaseState();
                        Intent it = new Intent("Category_Intent");
                        activity.sendBroadcast(it);
                    }
                }
            };

    void reportError(String msg) {
        Log.e("Pic Maker", "**** Photo Overlays Error: " + msg);
        showAlert(msg);
    }

    public void initBilling(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Log.d("Pic Maker", "Creating IAB helper.");
        billingHelper = new IabHelper(this.activity, base64Key);
        billingHelper.enableDebugLogging(false);

        Log.d("Pic Maker", "Starting setup.");
        // Setup finishes asynchronously; inventory is queried only after it succeeds, and a failed
        // setup returns without a query.
        billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                Log.d("Pic Maker", "Setup finished.");

                if (!result.isSuccess()) {
                    return;
                }
                if (billingHelper == null) return;

                Log.d("Pic Maker", "Setup successful. Querying inventory.");
                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void launchPurchase(String sku, String productName) {
        this.sku = sku;
        this.productName = productName;

        try {
            // The flow starts from the UI thread with request code 10111; its result reaches
            // purchaseListener once handleActivityResult passes it to the helper.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        billingHelper.launchPurchaseFlow(activity, InAppPurchaseManager.this.sku, 10111,
                                purchaseListener, payload);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showAlert(e.getMessage().toString());
        }
    }

    /**
     * The hosting activity forwards its onActivityResult here; true means the helper handled it,
     * or that initBilling never created a helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Pic Maker", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (billingHelper == null) return true;

        if (billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d("Pic Maker", "onActivityResult handled by IABUtil.");
            return true;
        }
        return false;
    }

    boolean verifyPurchase(Purchase purchase) {
        // A null purchase, or one whose developer payload is missing or differs from the payload
        // field, fails verification.
        if (purchase == null) return false;
        String payload = purchase.getDeveloperPayload();

        return payload != null && payload.equals(this.payload);
    }

    private void savePurchaseState() {
        SharedPreferences.Editor editor = prefs.edit();
        // Example key: product name "Nature" gives "isPurchase_Nature"; commit writes
        // synchronously, so the flag is stored before the broadcast that follows.
        editor.putBoolean("isPurchase_" + productName, true);
        editor.commit();
    }

    void showAlert(final String message) {
        // Dialogs are built on the UI thread, so showAlert can be called from billing callbacks on
        // other threads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                bld.setMessage(message);
                bld.setNeutralButton("OK", null);
                Log.d("Pic Maker", "Showing alert dialog: " + message);
                bld.create().show();
            }
        });
    }

}
