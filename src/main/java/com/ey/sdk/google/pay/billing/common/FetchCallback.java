package com.ey.sdk.google.pay.billing.common;

/**
 * Told whether the product details of one product type were fetched.
 */
public interface FetchCallback {

    void onFetchProductsInfoResult(boolean success);
}
