/*
 * Plain record filled by the subscription path and stored keyed by purchase token; toString prints
 * every field for logging.
 */
package com.ey.sdk.google.pay.billing.common;

/**
 * The state of one bought subscription.
 */
public class SubscriptionInfo {

    public String productId;

    public String purchaseToken;

    public long expireTime;

    public boolean valid;

    @Override
    public String toString() {
        return "SubscriptionInfo{productId=" + productId + ", purchaseToken=" + purchaseToken + ", expireTime="
                + expireTime + ", valid=" + valid + "}";
    }
}
