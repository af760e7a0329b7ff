// Stand-in for Google Play Billing (com.android.billingclient.api): no store; answers unpaid unless a test says otherwise.
// All clients share one in-process store; only a test's own static calls change it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the in-process stand-in store. Every listener callback is posted to the main looper.
 *
 * <p>The store holds a product catalog (empty by default), the owned purchases, the response code
 * for product-detail queries ({@code OK} by default) and the outcome of a purchase flow
 * ({@code USER_CANCELED} by default, i.e. unpaid). Tests change it through {@link #addProduct},
 * {@link #setProductDetailsResponseCode}, {@link #setPurchaseResponseCode},
 * {@link #addOwnedPurchase} and {@link #reset}.</p>
 */
public final class BillingClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private static final Object LOCK = new Object();
    private static final List<ProductDetails> CATALOG = new ArrayList<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static int productDetailsResponseCode = BillingResponseCode.OK;
    private static int purchaseResponseCode = BillingResponseCode.USER_CANCELED;
    private static int orderCounter;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int connectionState = DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // ---- test-side controls ----

    /** Adds a product to the catalog, replacing one with the same id and type. */
    public static void addProduct(ProductDetails productDetails) {
        synchronized (LOCK) {
            CATALOG.removeIf(p -> matches(p, productDetails.getProductId(), productDetails.getProductType()));
            CATALOG.add(productDetails);
        }
    }

    /** Response code for product-detail queries; anything but OK yields that code and an empty list. */
    public static void setProductDetailsResponseCode(int responseCode) {
        synchronized (LOCK) {
            productDetailsResponseCode = responseCode;
        }
    }

    /** Outcome of the following purchase flows; only OK makes them go through. */
    public static void setPurchaseResponseCode(int responseCode) {
        synchronized (LOCK) {
            purchaseResponseCode = responseCode;
        }
    }

    /** Adds a purchase the user already owns; give it a productType so queries find it. */
    public static void addOwnedPurchase(Purchase purchase) {
        synchronized (LOCK) {
            OWNED.add(purchase);
        }
    }

    /** Empties the catalog and the owned purchases and restores the default response codes. */
    public static void reset() {
        synchronized (LOCK) {
            CATALOG.clear();
            OWNED.clear();
            productDetailsResponseCode = BillingResponseCode.OK;
            purchaseResponseCode = BillingResponseCode.USER_CANCELED;
            orderCounter = 0;
        }
    }

    // ---- client API ----

    /** Goes to connecting, then (on the main looper) to connected and reports OK. */
    public void startConnection(BillingClientStateListener listener) {
        if (connectionState != CONNECTED) {
            connectionState = CONNECTING;
        }
        post(() -> {
            connectionState = CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return connectionState == CONNECTED;
    }

    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int getConnectionState() {
        return connectionState;
    }

    /** Answers the catalog entries matching the requested ids and types, or the configured failure code. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        int code;
        synchronized (LOCK) {
            code = productDetailsResponseCode;
            if (code == BillingResponseCode.OK) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    ProductDetails details = findProduct(product.getProductId(), product.getProductType());
                    if (details != null) {
                        found.add(details);
                    }
                }
            }
        }
        BillingResult result = result(code, code == BillingResponseCode.OK ? "" : "Product details query failed");
        post(() -> listener.onProductDetailsResponse(result, found));
    }

    /**
     * Returns OK if the product is in the catalog (ITEM_UNAVAILABLE otherwise, with no update), then
     * posts the configured purchase outcome to the client's {@link PurchasesUpdatedListener}.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<BillingFlowParams.ProductDetailsParams> items = params.getProductDetailsParamsList();
        ProductDetails requested = items.isEmpty() ? null : items.get(0).getProductDetails();
        Purchase purchase = null;
        int outcome;
        synchronized (LOCK) {
            if (requested == null || findProduct(requested.getProductId(), requested.getProductType()) == null) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not in the catalog");
            }
            outcome = purchaseResponseCode;
            if (outcome == BillingResponseCode.OK) {
                purchase = newPurchase(requested, params.getObfuscatedProfileId(), ++orderCounter);
                OWNED.add(purchase);
            }
        }
        BillingResult update = result(outcome, outcome == BillingResponseCode.OK ? "" : "Purchase not completed");
        List<Purchase> purchases = purchase == null ? null : List.of(purchase);
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(update, purchases));
        return result(BillingResponseCode.OK, "");
    }

    /** Answers OK and the owned purchases of the requested product type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (LOCK) {
            for (Purchase purchase : OWNED) {
                if (purchase.getProductType().equals(params.getProductType())) {
                    found.add(purchase);
                }
            }
        }
        BillingResult result = result(BillingResponseCode.OK, "");
        post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    /** Removes the owned purchase with the token: OK, or ITEM_NOT_OWNED if there is none. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        boolean removed;
        synchronized (LOCK) {
            removed = OWNED.removeIf(p -> p.getPurchaseToken().equals(token));
        }
        BillingResult result = removed
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        post(() -> listener.onConsumeResponse(result, token));
    }

    /** Marks the owned purchase with the token acknowledged: OK, or ITEM_NOT_OWNED if there is none. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase owned = null;
        synchronized (LOCK) {
            for (Purchase purchase : OWNED) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    owned = purchase;
                    owned.markAcknowledged();
                    break;
                }
            }
        }
        BillingResult result = owned != null
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    // ---- internals ----

    private static boolean matches(ProductDetails details, String productId, String productType) {
        return details.getProductId().equals(productId) && details.getProductType().equals(productType);
    }

    /** Caller holds LOCK. */
    private static ProductDetails findProduct(String productId, String productType) {
        for (ProductDetails details : CATALOG) {
            if (matches(details, productId, productType)) {
                return details;
            }
        }
        return null;
    }

    private static Purchase newPurchase(ProductDetails product, String obfuscatedProfileId, int orderNumber) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + orderNumber);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("productIds", new JSONArray().put(product.getProductId()));
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("acknowledged", false);
            json.put("obfuscatedProfileId", obfuscatedProfileId);
            json.put("productType", product.getProductType());
            return new Purchase(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted; the stand-in never produces pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /** @throws IllegalArgumentException if no listener was set */
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }

    /** Response codes used by the callers, plus those the stand-in answers with. */
    public static final class BillingResponseCode {

        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Product types. */
    public static final class ProductType {

        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
