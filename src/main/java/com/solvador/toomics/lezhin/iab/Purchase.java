/*
 * Parses the purchase JSON once, in the constructor, into three final fields. Malformed JSON
 * throws JSONException to the caller.
 */
package com.solvador.toomics.lezhin.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the store's INAPP_PURCHASE_DATA JSON.
 */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final String token;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        // optString never returns null; a missing key yields an empty string.
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        token = json.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
