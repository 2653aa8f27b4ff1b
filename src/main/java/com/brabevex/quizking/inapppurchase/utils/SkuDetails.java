package com.brabevex.quizking.inapppurchase.utils;

/**
 * A product the store lists.
 */
public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
