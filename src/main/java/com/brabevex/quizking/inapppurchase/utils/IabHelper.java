/*
 * Runs in-app billing steps against BillingStore and reports each outcome to a caller's listener
 * as an IabResult. Setup, inventory queries and consumption make their store calls at once on the
 * calling thread and only post the listener call to the main-thread handler. A purchase instead
 * opens a store activity and completes later in handleActivityResult. asyncOperation is the shared
 * guard: flagStartAsync refuses a second operation while one is marked, and each operation clears
 * it before its listener runs. isSetupDone is only reported; no other method checks it.
 */
package com.brabevex.quizking.inapppurchase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.vending.billing.BillingStore;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * In-app billing (v3) helper over the Play store: setup, inventory, purchase flow and consumption.
 * One operation at a time; listeners are called on the main thread.
 */
public class IabHelper {

    /**
     * 0 is what IabResult.isSuccess tests for, 8 is returned when BillingStore.consume refuses a
     * token, and -1002 marks a result that carries no usable store response.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    private static final int IABHELPER_BAD_RESPONSE = -1002;

    private final Handler handler;
    private boolean debugLogging;
    private boolean setupDone;
    /**
     * Name of the operation holding the guard, or null when none; only a purchase flow keeps it
     * set after its method returns, until handleActivityResult accepts the matching result.
     */
    private String asyncOperation;
    /**
     * requestCode and purchaseListener tie an activity result back to the purchase flow that
     * launched it; the listener is null whenever no purchase is pending.
     */
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The store signs nothing, so purchases are not checked against the public key.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        handler = new Handler(ctx.getMainLooper());
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // setupDone becomes true only when the posted runnable runs, so isSetupDone still reads
        // false right after startSetup returns; the result passed on is always OK.
        handler.post(() -> {
            setupDone = true;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Opens the store's purchase screen; the outcome arrives through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // Throws before anything is stored if another operation holds the guard; once set, the
        // guard stays until handleActivityResult accepts a result with this request code.
        flagStartAsync("launchPurchaseFlow");
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        act.startActivityForResult(BillingStore.getBuyIntent(act, sku, extraData), requestCode);
    }

    /**
     * True when the result belongs to the purchase flow in progress, which it then completes.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code, or the same code arriving after the flow has completed, is left
        // to the caller and the guard is not touched.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared, and the guard released, before it is called, so a
        // late duplicate result is rejected and the listener may itself start a consume or a new
        // purchase.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();
        // A missing intent or a missing RESPONSE_CODE extra reads as -1002.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                purchase = new Purchase(purchaseData);
            } catch (JSONException e) {
                Timber.e(e, "Failed to parse purchase data.");
            }
        }
        if (purchase == null) {
            // A store OK without a parsable purchase becomes -1002 so the result never reads as
            // success; e.g. RESULT_CANCELED with RESPONSE_CODE 0 reports -1002, while
            // RESPONSE_CODE 1 is passed on as 1.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Purchase not completed."), null);
        } else {
            logDebug("Purchase successful: " + purchaseData);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    /**
     * Reads the owned purchases and, if asked, lists the given products (subscriptions are not
     * sold, so moreSubsSkus is not read).
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The guard spans only the synchronous store reads and is released before the listener is
        // posted, so the listener may go straight on to consumeAsync.
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            // Purchases are parsed in order; a JSONException stops the loop, and the purchases
            // already added stay in the inventory handed to the listener with a -1002 result.
            for (String json : BillingStore.getPurchases()) {
                inventory.addPurchase(new Purchase(json));
            }
            if (querySkuDetails && moreItemSkus != null) {
                for (String sku : moreItemSkus) {
                    // Each requested SKU becomes a SkuDetails holding only its id; no price or
                    // title is read.
                    inventory.addSkuDetails(new SkuDetails(sku));
                }
            }
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        flagEndAsync();
        final IabResult finalResult = result;
        handler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final IabResult result = consume(purchase);
        flagEndAsync();
        handler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final List<IabResult> results = new ArrayList<>();
        // Consumes in list order, keeping each result at the same index as its purchase; an empty
        // list still posts the listener with two empty lists.
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        flagEndAsync();
        handler.post(() -> listener.onConsumeMultiFinished(purchases, results));
    }

    private IabResult consume(Purchase purchase) {
        logDebug("Consuming sku: " + purchase.getSku());
        if (BillingStore.consume(purchase.getToken())) {
            return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        }
        // A false from the store is reported as response 8, so only that purchase's result is a
        // failure.
        return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku());
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // A second start while a name is held throws a checked exception naming both operations
        // and leaves the held operation's state unchanged.
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private void flagEndAsync() {
        asyncOperation = null;
    }

    private void logDebug(String msg) {
        if (debugLogging) {
            Timber.d(msg);
        }
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }
}
