// Stand-in for Google Play Billing (com.android.billingclient.api): no store; answers unpaid unless a test says otherwise.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, built from JSON: {@code {orderId, purchaseToken, productIds [..], purchaseState,
 * acknowledged, obfuscatedProfileId, productType}}. {@code productType} lets
 * {@link BillingClient#queryPurchasesAsync} filter owned purchases.
 */
public final class Purchase {

    private final JSONObject json;
    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;
    private final int purchaseState;
    private final String obfuscatedProfileId;
    private final String productType;
    private volatile boolean acknowledged;

    /** @throws JSONException if the JSON is malformed */
    public Purchase(String json) throws JSONException {
        this.json = new JSONObject(json);
        orderId = this.json.optString("orderId");
        purchaseToken = this.json.optString("purchaseToken");
        List<String> ids = new ArrayList<>();
        JSONArray idArray = this.json.optJSONArray("productIds");
        if (idArray != null) {
            for (int i = 0; i < idArray.length(); i++) {
                ids.add(idArray.getString(i));
            }
        }
        products = Collections.unmodifiableList(ids);
        purchaseState = this.json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
        obfuscatedProfileId = this.json.optString("obfuscatedProfileId", null);
        productType = this.json.optString("productType");
        acknowledged = this.json.optBoolean("acknowledged");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    /** One of {@link PurchaseState}. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Null when the purchase carries no obfuscated profile id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedProfileId == null ? null : new AccountIdentifiers(obfuscatedProfileId);
    }

    String getProductType() {
        return productType;
    }

    synchronized void markAcknowledged() {
        acknowledged = true;
        try {
            json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized String toString() {
        return "Purchase " + json;
    }

    /** Values of {@link #getPurchaseState()}. */
    public static final class PurchaseState {

        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
