/*
 * Holds what queryInventoryAsync found in two maps keyed by SKU, filled by package-private adders
 * from IabHelper and read through the public getters.
 */
package com.brabevex.quizking.inapppurchase.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Products listed and purchases owned, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.sku, details);
    }

    /**
     * A second purchase with the same SKU replaces the first; an unknown SKU reads as null from
     * getPurchase and false from hasPurchase.
     */
    void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
