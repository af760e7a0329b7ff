package com.ey.sdk.google.pay.billing.common;

/**
 * A product id from the plugin's params, with its type (inapp or subs).
 */
public class ProductConfig {

    public String productId;

    public String productType;
}
