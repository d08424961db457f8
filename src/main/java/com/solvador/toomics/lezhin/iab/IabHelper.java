/*
 * Wraps the billing service binder. startSetup binds it and keeps it in service only when it
 * supports in-app items; every later call checks service first and answers billing unavailable
 * while it is null. A purchase spans two calls: launchPurchaseFlow stores a request code and
 * listener, and handleActivityResult matches the activity result against them and reports once.
 * Inventory queries and consumes run one at a time on a new thread, guarded by asyncInProgress,
 * and deliver their listener call on the main looper, where the guard is cleared. Setup must
 * finish before any purchase, query or consume can succeed.
 */
package com.solvador.toomics.lezhin.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (version 3). Without that service on the device,
 * setup reports billing unavailable and every purchase fails.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Held as the application context, so it outlives any activity passed in. It serves
     * bindService and supplies the package name sent with each service call.
     */
    private final Context context;
    /**
     * Non-null only after setup found in-app billing supported, and only while the service stays
     * connected. Read from worker threads as well as the main thread.
     */
    private IInAppBillingService service;
    /**
     * True from runAsync until postResult's callback runs on the main thread. Changed only under
     * the helper's monitor.
     */
    private boolean asyncInProgress;
    /**
     * The request code and listener of the purchase flow waiting for handleActivityResult.
     * purchaseListener is null when no flow is pending.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the store's billing service; the listener, if any, hears whether billing works.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The explicit package is needed because bindService on current Android rejects implicit
        // service intents.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface turns the binder into a callable proxy. response stays
                // BILLING_UNAVAILABLE when the proxy is null or isBillingSupported throws.
                IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(binder);
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (billingService != null) {
                        response = billingService.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The service is kept only for an OK answer, so a connected service without in-app
                // support still counts as unavailable. For example, response 3 leaves service null
                // and reports "Billing unavailable" with code 3.
                service = response == BILLING_RESPONSE_RESULT_OK ? billingService : null;
                finishSetup(listener, new IabResult(response, service == null ? "Billing unavailable" : "Setup successful"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, later calls fall back to billing unavailable. The setup
                // listener is not told and no rebind is made here.
                service = null;
            }
        };
        // When bindService returns false, onServiceConnected never runs, so the listener is told
        // here instead. Otherwise it hears the result later from onServiceConnected.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            finishSetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    private void finishSetup(OnIabSetupFinishedListener listener, IabResult result) {
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Opens the store's buy screen; the result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        // Before setup completes, or after a disconnect, the listener is answered at once and no
        // flow starts. The listener is called directly on every path, so it must be non-null.
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            // A non-OK RESPONSE_CODE goes to the listener unchanged, so callers see the store's
            // own code.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the buy screen opens, since handleActivityResult matches the later
            // result by this request code and needs this listener to report to.
            this.requestCode = requestCode;
            purchaseListener = listener;
            // The new Intent and the three zeros are the fill-in intent and flag arguments. The
            // answer arrives in the activity's onActivityResult, which must pass it on to
            // handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any failure here, including a null BUY_INTENT, clears the pending listener so a
            // stray activity result is not matched. It then reports error 6.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Purchase could not start"), null);
        }
    }

    /**
     * Finishes a purchase flow with the buy screen's result; false when the result is not one.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving with no flow pending, return false for
        // the caller to handle. For example, a second result with the same code after the first
        // was handled returns false.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before reporting, so each flow calls its listener once. If the listener starts a
        // new purchase, that new pending listener is not wiped afterwards.
        purchaseListener = null;
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Success needs RESULT_OK, purchase data, and a RESPONSE_CODE extra that is OK or absent;
        // a missing extra defaults to OK.
        if (resultCode == Activity.RESULT_OK && purchaseData != null
                && data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) == BILLING_RESPONSE_RESULT_OK) {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
                return true;
            } catch (Exception e) {
                // Purchase JSON that cannot be parsed is logged and falls through to the failure
                // report below.
                e.printStackTrace();
            }
        }
        // RESULT_CANCELED maps to user canceled (1); every other failure, including RESULT_OK with
        // bad or missing data, maps to error (6). Returns true because the result did belong to
        // this flow.
        listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED
                ? BILLING_RESPONSE_RESULT_USER_CANCELED : BILLING_RESPONSE_RESULT_ERROR, "Purchase failed"), null);
        return true;
    }

    /**
     * Reads owned in-app purchases on a worker thread and reports them on the main thread. Throws
     * IabAsyncInProgressException while another query or consume is running.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Filled on the worker thread and handed over only through postResult. Stays empty
                // when service is null or the call fails.
                final Inventory inventory = new Inventory();
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        // The null continuation token asks for the first page of owned items.
                        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
                        response = owned.getInt("RESPONSE_CODE");
                        ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        // A missing list leaves the inventory empty but keeps the bundle's
                        // response code. A purchase with a repeated SKU replaces the earlier one
                        // in Inventory.
                        for (int i = 0; purchases != null && i < purchases.size(); i++) {
                            inventory.addPurchase(new Purchase(purchases.get(i)));
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including bad purchase JSON, turns the whole query into error
                    // 6. Purchases already added stay in the inventory passed on.
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                final IabResult result = new IabResult(response, "Inventory");
                postResult(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        });
    }

    /**
     * Consumes the purchase by its token on a worker thread, following the same
     * one-operation-at-a-time rule as queryInventoryAsync.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        runAsync(new Runnable() {
            @Override
            public void run() {
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    }
                } catch (Exception e) {
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
                final IabResult result = new IabResult(response, "Consume");
                postResult(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    /**
     * synchronized pairs with the block in postResult, so the check and set here never interleave
     * with the reset there. A second call while one is running throws instead of queueing.
     */
    private synchronized void runAsync(Runnable work) throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Another billing operation is in progress");
        }
        asyncInProgress = true;
        // One plain thread per operation. The flag stays set until the result reaches the main
        // thread.
        new Thread(work).start();
    }

    private void postResult(final Runnable callback) {
        // Posting to the main looper makes listeners run on the UI thread, whatever thread
        // finished the work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (IabHelper.this) {
                    // Reset before the callback, so a listener may start the next operation from
                    // inside it, e.g. consuming a purchase right after the inventory arrives.
                    asyncInProgress = false;
                }
                callback.run();
            }
        });
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
