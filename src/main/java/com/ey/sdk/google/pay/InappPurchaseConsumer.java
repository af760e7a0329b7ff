/*
 * Finishes a one-time purchase once a billing connection is ready, acting as the connection
 * listener that GooglePay calls back. With autoConsume on, it starts an asynchronous consume that
 * is retried through fresh connections, an acknowledge if one is still needed, and then a pay
 * success sent at most once per purchase token, checked and written in a private SharedPreferences
 * table. With autoConsume off, it reports success directly, with no consume, no acknowledge and no
 * token check. Success is reported without waiting for the consume or acknowledge results, and an
 * exception on the way is reported as a pay failure for the order.
 */
package com.ey.sdk.google.pay;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.google.pay.billing.common.BillingConnectListener;

class InappPurchaseConsumer
        implements BillingConnectListener
    {

        public final Purchase purchase;
        public final EasyOrder order;
        public final GooglePay googlePay;

        /**
         * Called when no billing connection could be made; the order fails with the same text that
         * is logged.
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
                if (googlePay.autoConsume)
                {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    // The listener keeps its own retryCount, and retries pass this same instance
                    // back in, so the count carries across attempts.
                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            public int retryCount = 0;

                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                googlePay.logInfo("2 handleINAPPPurchase onConsumeResponse: 消费成功 ,purchaseToken=" + purchaseToken);
                            } else {
                                googlePay.logInfo("2 handleINAPPPurchase onConsumeResponse: responseCode="
                                        + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                // Trace: failures seen with retryCount 0, 1 and 2 each start a
                                // retry and raise the count to 1, 2 and 3. The fourth failure sees
                                // 3 and stops, so at most three retries follow the first consume.
                                if (retryCount < 3) {
                                    ConsumeResponseListener listener = this;
                                    // Each retry reconnects through checkBillingClient rather than
                                    // reusing the client from the first call. A retry whose
                                    // reconnection fails does nothing further.
                                    googlePay.checkBillingClient(new BillingConnectListener() {
                                            public void onConnectFailed() {
                                            }

                                            public void onConnectSuccess(BillingClient billingClient) {
                                                try {
                                                    billingClient.consumeAsync(
                                                            consumeParams, listener
                                                    );
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    );
                                }
                                retryCount++;
                            }
                        }

                    });

                    // Acknowledgement runs alongside the consume; its result is only logged and is
                    // not retried here.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    googlePay.logInfo("22 handleINAPPPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                                } else {
                                    googlePay.logInfo("22 handleINAPPPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                }
                            }
                        });
                    }

                    // 防止重发消息
                    boolean existPurchasedToken = googlePay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE).contains(purchase.getPurchaseToken());
                    // A token already in the table means success was reported before, so nothing
                    // is sent again.
                    if (existPurchasedToken) {
                        googlePay.logInfo("2 handleINAPPPurchase existPurchasedToken is true");
                    } else {
                        googlePay.logInfo(this + "2 handleINAPPPurchase Pay Success " + googlePay.channelListener);
                        // With no channelListener the order is neither marked nor recorded, so a
                        // later call for the same token can still report success.
                        if (googlePay.channelListener != null) {
                            order.setState(true);
                            googlePay.logInfo("2 handleINAPPPurchase onPaySuccess=" + order);
                            GooglePay.notifyPaySuccess(googlePay, order);
                            //防止重复消息
                            GooglePay.savePurchasedToken(googlePay, purchase.getPurchaseToken());
                        }
                    }
                } else {
                    googlePay.logInfo("3 handleINAPPPurchase Pay Success " + googlePay.channelListener);
                    //未消费成功 处理业务
                    if (googlePay.channelListener != null) {
                        order.setState(true);
                        googlePay.logInfo("3 handleINAPPPurchase onPaySuccess=" + order);
                        GooglePay.notifyPaySuccess(googlePay, order);
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown while starting the requests or notifying land here. Errors
                // inside the async listeners are handled in those listeners.
                e.printStackTrace();
                googlePay.notifyPayFailed(order, null, e.getMessage());
            }
        }


        /**
         * Holds the purchase being finished, the order it is reported against, and the GooglePay
         * whose client, settings and listeners it uses.
         */
        public InappPurchaseConsumer(GooglePay googlePay, Purchase purchase, EasyOrder order)
        {
            this.googlePay = googlePay;
            this.purchase = purchase;
            this.order = order;
        }
    }
