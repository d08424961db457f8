/*
 * Maps each SKU to its purchase. A later purchase with the same SKU replaces the earlier one, and
 * getPurchase returns null for an SKU not owned.
 */
package com.solvador.toomics.lezhin.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
