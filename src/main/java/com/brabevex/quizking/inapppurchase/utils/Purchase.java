/*
 * Parses one store purchase JSON string once, in the constructor, into immutable fields, keeping
 * the raw text for callers that need it whole.
 */
package com.brabevex.quizking.inapppurchase.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in JSON.
 */
public class Purchase {
    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    /**
     * Only text that is not a JSON object throws; a missing key reads as an empty string through
     * optString, so no getter returns null.
     */
    Purchase(String jsonPurchaseInfo) throws JSONException {
        originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Package-private; IabHelper.consume passes it to the store.
     */
    String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
