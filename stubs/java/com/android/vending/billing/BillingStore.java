// Stand-in for Google Play's in-app billing service (com.android.vending.billing): an in-memory store
// that answers UNPAID; only a test can make its purchases paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingStore {

    /** Tests only: set from a test in this package to make purchases paid. No main code sets it. */
    static boolean paid;
    /** Owned, not yet consumed purchases: token to purchase JSON. */
    private static final Map<String, String> owned = new LinkedHashMap<>();

    private BillingStore() {
    }

    /** The store's purchase screen, to be started for result. */
    public static Intent getBuyIntent(Context context, String sku, String developerPayload) {
        return new Intent(context, BuyActivity.class).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
    }

    public static synchronized List<String> getPurchases() {
        return new ArrayList<>(owned.values());
    }

    /** True when the purchase was owned and is now used up. */
    public static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }

    /** The purchase JSON, or null when unpaid. */
    private static synchronized String buy(String sku, String developerPayload) {
        if (!paid) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("orderId", "GPA." + token);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", token);
        String json = new JSONObject(purchase).toString();
        owned.put(token, json);
        return json;
    }

    /** Answers at once: the purchase, or "user cancelled" (the store tells the user) when unpaid. */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String json = buy(getIntent().getStringExtra("sku"), getIntent().getStringExtra("developerPayload"));
            if (json == null) {
                Toast.makeText(this, "Payment declined", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            } else {
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json));
            }
            finish();
        }
    }
}
