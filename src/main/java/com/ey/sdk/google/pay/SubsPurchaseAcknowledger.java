/*
 * Finishes a subscription purchase once GooglePay has a connected billing client. It acknowledges
 * the purchase if Play has not marked it acknowledged, retrying a failed acknowledge up to three
 * times through fresh connections. Without waiting for that result, it records a SubscriptionInfo
 * for the token in googlePay.subInfoMap and reports pay success. Unlike the one-time path, there
 * is no consume and no check against earlier reported tokens.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.billing.common.BillingConnectListener;
import com.ey.sdk.google.pay.billing.common.SubscriptionInfo;

class SubsPurchaseAcknowledger
        implements BillingConnectListener
    {

        public final Purchase purchase;
        /**
         * Key for subInfoMap. It arrives separately from purchase, while acknowledgement uses
         * purchase.getPurchaseToken().
         */
        public final String purchaseToken;
        public final EasyOrder order;
        public final GooglePay googlePay;

        /**
         * No connection means neither acknowledgement nor success; the order fails.
         */
        public void onConnectFailed()
        {
            googlePay.logInfo("2 Failed to link to Google Store during consumption execution");
            googlePay.notifyPayFailed(order, null, "2 Failed to link to Google Store during consumption execution");
        }

        public void onConnectSuccess(final BillingClient billingClient)
        {
            try
            {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                            // Kept on this listener instance, which retries pass back in. Failures
                            // at counts 0, 1 and 2 each retry, and the fourth failure stops.
                            public int retryCount = 0;

                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                googlePay.logInfo("2 handleSUBSPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                            } else {
                                googlePay.logInfo("2 handleSUBSPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                if (retryCount < 3) {
                                    AcknowledgePurchaseResponseListener listener = this;
                                    // A retry reconnects first and is dropped if that reconnection
                                    // fails.
                                    googlePay.checkBillingClient(new BillingConnectListener() {
                                        public void onConnectFailed() {
                                        }

                                        public void onConnectSuccess(BillingClient billingClient) {
                                            try {
                                                // The params built above are reused, so the retry
                                                // acknowledges the same token.
                                                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                retryCount++;
                            }
                        }

                    });
                }

                // The record is built from the order's product id and marked valid with an
                // expireTime of 0; no expiry is looked up here.
                SubscriptionInfo si = new SubscriptionInfo();
                si.productId = order.getProductID();
                si.purchaseToken = purchaseToken;
                si.expireTime = 0L;
                si.valid = true;
                // A second call with the same token replaces the earlier record.
                googlePay.subInfoMap.put(purchaseToken, si);
                googlePay.logInfo(si.toString());
                if (si.valid) {
                    googlePay.logInfo(this + "2 Subscription onPaySuccess " + googlePay.channelListener);
                    // Without a channelListener the record is still stored, but the order is
                    // neither marked nor reported.
                    if (googlePay.channelListener  != null) {
                        order.setState(true);
                        googlePay.logInfo("2 handleSUBSPurchase onPaySuccess " + order);
                        GooglePay.notifyPaySuccess(googlePay, order);
                    }
                } else {
                    googlePay.logInfo("2 Subscription invalid");
                }
            } catch (Exception e) {
                // Exceptions from starting the acknowledge or notifying fail the order. Failures
                // inside the async listener only log and retry.
                e.printStackTrace();
                googlePay.notifyPayFailed(order, null, e.getMessage());
            }
        }


        /**
         * The argument order is purchase, order, googlePay, token, which differs from the
         * googlePay-first constructors of the other finishers.
         */
        public SubsPurchaseAcknowledger(final Purchase purchase, final EasyOrder order, final GooglePay googlePay, final String purchaseToken)
        {
            this.googlePay = googlePay;
            this.purchase = purchase;
            this.purchaseToken = purchaseToken;
            this.order = order;
        }
    }
