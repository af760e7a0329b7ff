package com.ey.sdk.google.pay.billing.common;

import com.android.billingclient.api.BillingClient;

/**
 * Told when the billing client is connected, or when connecting failed.
 */
public interface BillingConnectListener {

    void onConnectSuccess(BillingClient billingClient);

    void onConnectFailed();
}
