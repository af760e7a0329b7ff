// Stand-in for Google Play Billing (com.android.billingclient.api): no store; answers unpaid unless a test says otherwise.
package com.android.billingclient.api;

/** Receives the result of {@link BillingClient#acknowledgePurchase}. */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
