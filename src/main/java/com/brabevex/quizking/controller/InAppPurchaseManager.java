/*
 * Sells three multiplier products through the in-app billing helper and reports each confirmed
 * purchase to the backend. launchPurchaseFlow sets up the helper when needed (setup also queries
 * the inventory) and starts the billing flow; the result returns through handleActivityResult into
 * onIabPurchaseFinished, which checks the developer payload and calls sendPurchaseData. On a
 * backend success the multiplier is stored in the local header info and the categories screen is
 * refreshed; on a failed response lastPurchaseInfo is consumed. A single shared instance keeps the
 * helper, the payload and the owned purchases across activities.
 */
package com.brabevex.quizking.controller;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.core.TaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseActivity;
import com.brabevex.quizking.inapppurchase.utils.IabHelper;
import com.brabevex.quizking.inapppurchase.utils.IabResult;
import com.brabevex.quizking.inapppurchase.utils.Inventory;
import com.brabevex.quizking.inapppurchase.utils.Purchase;
import com.brabevex.quizking.inapppurchase.utils.SkuDetails;
import com.brabevex.quizking.realm.QKHeaderInfo;
import com.brabevex.quizking.realm.WOKerDataRealmHelper;
import com.brabevex.quizking.ui.activity.CategoriesActivity;
import com.brabevex.quizking.util.ApiURL;
import com.brabevex.quizking.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class InAppPurchaseManager implements IabHelper.OnIabPurchaseFinishedListener {

    /**
     * Product ids; onIabPurchaseFinished maps each one to a payment amount and a package id for
     * the server.
     */
    public static final String SKU_2X = "com.brabevex.quizking.2x";
    public static final String SKU_3X = "com.brabevex.quizking.3x";
    public static final String SKU_4X = "com.brabevex.quizking.4x";
    /**
     * Request code the billing flow is launched with; the activity's result for it must reach
     * handleActivityResult.
     */
    private static final int LAUNCH_PURCHASE_CODE = 2000;
    private static final String PUBLIC_LICENCE_KEY = "YOUR_PLAY_LICENSE_PUBLIC_KEY";
    private static InAppPurchaseManager instance;
    private IabHelper iabHelper;
    private BaseActivity activity;
    /**
     * A new random value on each launchPurchaseFlow call; onIabPurchaseFinished only accepts a
     * result whose payload equals it, so results from earlier launches are dropped.
     */
    private String developerPayload;
    /**
     * Set only when the 4x product is bought, and cleared at each launch; the consume retry and
     * the backend-failure path both consume this value.
     */
    private Purchase lastPurchaseInfo;
    private List<String> skuList = new ArrayList<>();
    private List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Owned purchases found by the inventory query and consumed together by consumeProducts; if
     * this list is empty, consumeProduct does nothing.
     */
    private List<Purchase> purchases = new ArrayList<>();

    /**
     * Runs after a successful setup. On failure it stores nothing; otherwise it appends the
     * details of each product in skuList order, plus every product the inventory reports as owned.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            Timber.d("Query inventory finished.");

            Timber.d("Initial inventory query finished; enabling main UI.");

            if (result.isFailure()) {
                return;
            }


            for (int i = 0; i < skuList.size(); i++) {
                SkuDetails skuDetails = inventory.getSkuDetails(skuList.get(i));

                skuDetailsList.add(skuDetails);

                // Remember owned purchases so they can be consumed later
                if (inventory.hasPurchase(skuList.get(i))) {
                    purchases.add(inventory.getPurchase(skuList.get(i)));
                }

            }
        }

    };
    private InAppPurchaseManager(BaseActivity activity) {
        this.activity = activity;
        initSkuList();
    }

    /**
     * Creates the instance on the first call and replaces the activity on every call, so toasts,
     * setup and the flow use the latest screen while the helper and lists persist.
     */
    public static InAppPurchaseManager getInstance(BaseActivity activity) {
        if (instance == null) {
            instance = new InAppPurchaseManager(activity);
        }
        instance.activity = activity;

        return instance;
    }

    /**
     * Must be called from the activity's result handling so the billing flow can finish; returns
     * false while no helper exists.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent Data) {
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, Data);
    }

    private void initSkuList() {
        skuList.add(SKU_2X);
        skuList.add(SKU_3X);
        skuList.add(SKU_4X);
    }

    /**
     * Offline, it only shows a toast and never calls the callback. Otherwise the callback gets the
     * setup result whether or not it succeeded; the inventory query starts only on success and
     * runs asynchronously.
     */
    private void iabHelperSetup(final TaskCallback<IabResult> callback) {
        if (WOKUtils.isOnline(activity)) {
            iabHelper = new IabHelper(activity, PUBLIC_LICENCE_KEY);

            iabHelper.enableDebugLogging(true);

            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Timber.d("Problem setting up In-app Billing: " + result);
                    } else {
                        try {
                            iabHelper.queryInventoryAsync(true, skuList, null, mGotInventoryListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }

                    }

                    callback.onSuccess(result);
                }
            });
        } else {
            UIUtil.showToast(activity, R.string.connection_error);
        }
    }

    /**
     * Consumes all stored owned purchases in one call and ignores the results; does nothing when
     * none are stored.
     */
    public void consumeProducts() {
        if (purchases.size() > 0) {
            try {
                iabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On failure it calls itself again with lastPurchaseInfo, so consuming repeats for as long as
     * it fails.
     */
    public void consumeProduct(Purchase purchase) {
        if (purchases.size() > 0) {
            try {
                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        if (result.isFailure()){
                            consumeProduct(lastPurchaseInfo);
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the last purchase and creates the payload before either path runs. If the helper is
     * ready, the flow starts at once; otherwise it starts in the setup callback, and only if setup
     * succeeded.
     */
    public void launchPurchaseFlow(final String sku) {
        if (WOKUtils.isOnline(activity)) {
            this.lastPurchaseInfo = null;
            this.developerPayload = UUID.randomUUID().toString();

            try {
                if (iabHelper != null && iabHelper.isSetupDone()) {
                    iabHelper.launchPurchaseFlow(activity, sku, LAUNCH_PURCHASE_CODE, this, developerPayload);
                } else {
                    iabHelperSetup(new SimpleTaskCallback<IabResult>() {

                        @Override
                        public void onSuccess(IabResult result) {
                            if (result.isSuccess()) {
                                try {
                                    iabHelper.launchPurchaseFlow(activity, sku, LAUNCH_PURCHASE_CODE, InAppPurchaseManager.this, developerPayload);
                                } catch (IabHelper.IabAsyncInProgressException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
                }

            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        } else {
            UIUtil.showToast(activity, R.string.connection_error);
        }
    }

    /**
     * Failures are only logged. Example: buying SKU_3X sends 3.99 with package id "1002", and on a
     * server success 3.99 becomes the stored multiplier.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase lastPurchaseInfo) {
        if (result.isFailure()) {
            Timber.v(result.toString());
        } else if (lastPurchaseInfo.getDeveloperPayload().equals(this.developerPayload)) {
            // Purchase successful
            Timber.v(lastPurchaseInfo.getOriginalJson());

            UIUtil.showToast(activity, "onIabPurchaseFinished : Succeeded" + lastPurchaseInfo.getOriginalJson());

            if (lastPurchaseInfo.getSku().equals(SKU_2X))
            {
                UIUtil.showToast(activity, "2x purchased");
                sendPurchaseData(lastPurchaseInfo, 1.99f, "1001");
            } else if (lastPurchaseInfo.getSku().equals(SKU_3X))
            {
                UIUtil.showToast(activity, "3x purchased");
                sendPurchaseData(lastPurchaseInfo, 3.99f, "1002");
            } else if (lastPurchaseInfo.getSku().equals(SKU_4X)){
                UIUtil.showToast(activity, "4x purchased");
                // Only this product is kept for a later consume.
                this.lastPurchaseInfo = lastPurchaseInfo;
                sendPurchaseData(lastPurchaseInfo, 5.99f, "1003");
            }
        }
    }

    /**
     * Sends the package id, the order id as payment identity and the payment method for the
     * current user; on success it saves the amount inside a database transaction and, once that
     * finishes, reloads the categories if they are on screen.
     */
    private void sendPurchaseData(final Purchase result, final float paymentAmmount, final String subscriptionPackageId) {
        if (WOKUtils.isOnline(activity)) {
            APIManager api = APIManager.build(ApiURL.SEND_PURCHASE_DATA, APIVersion.API_2_7);

            URLUtil.setUrlParam(api, "me");

            api.addNamedPair("subscription_package_id", subscriptionPackageId);
            api.addNamedPair("payment_identity", result.getOrderId());
            api.addNamedPair("payment_method", "PlayMarket");

            // Both response parts are Void; only the success flag is read.
            api.setGsonType(new TypeToken<BaseHttpResponse<Void, Void>>() {
            }.getType());

            activity.executeAPI(api, new SimpleRequestResult<Void, Void>() {

                @Override
                public void onResult(BaseHttpResponse<Void, Void> response) {
                    if (response.isSuccess()) {
                        UIUtil.showToast(activity, R.string.purchased_successfuly);

                        WOKerDataRealmHelper.getInstance().executeExtraTransaction(new WOKerDataRealmHelper.SimpleModelUpdateUpdateCallback<QKHeaderInfo>() {

                            @Override
                            public void update(QKHeaderInfo qkHeaderInfo) {
                                qkHeaderInfo.setXfactor(paymentAmmount);
                            }

                            @Override
                            public void onFinished() {
                                if (activity instanceof CategoriesActivity) {
                                    ((CategoriesActivity) activity).initCategories();
                                }
                            }
                        });

                    } else {
                        consumeProduct(lastPurchaseInfo);
                    }
                }
            });
        } else {
            UIUtil.showToast(activity, R.string.connection_error);
        }
    }
}
