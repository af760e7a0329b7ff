/*
 * Handles the verify server's answer for a one-time purchase and, when the server reports it
 * bought, finishes it on the device. A network failure re-sends a clone of the request up to twice
 * before failing the order. A usable reply has code "200" and a data map, from which purchaseState
 * and acknowledgementState decide what follows. A purchaseState of 0 leads, over a fresh billing
 * connection, to an asynchronous consume with retries, an acknowledge when acknowledgementState is
 * 0, and a pay success reported at most once per token through the same SharedPreferences table.
 * Other replies, a failed connection or an exception fail the order.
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

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class InappVerifyCallback
        implements Callback<Map<String, Object>>
    {

        public final Purchase purchase;
        public final EasyOrder order;
        /**
         * Counts network failures across the original call and its clones, since each clone is
         * enqueued with this same callback.
         */
        public int retryCount;
        public final GooglePay googlePay;

        @Override
        public void onFailure(Call<Map<String, Object>> call, Throwable t) {
            try {
                googlePay.logInfo("handlePurchase getInAppPurchases onFailure=" + t);
                t.printStackTrace();
                // Trace: the first failure sees 0 and retries, the second sees 1 and retries, and
                // the third sees 2 and fails the order. A request is therefore tried three times
                // at most.
                if (retryCount > 1) {
                    googlePay.logInfo("handlePurchase getInAppPurchases onFailure 请求服务端校验失败，请检查网络");
                    googlePay.notifyPayFailed(order, null, "Request for server verification failed, please check the network");
                } else {
                    // A Retrofit Call can run only once, so a clone carries the same request for
                    // the retry.
                    call.clone().enqueue(this);
                }
                retryCount++;
            } catch (Exception e) {
                e.printStackTrace();
                googlePay.notifyPayFailed(order, null, e.getMessage());
            }

        }

        @Override
        public void onResponse(Call<Map<String, Object>> call, final Response<Map<String, Object>> response) {
            try {
                // body() is null for an unsuccessful status; then code and data stay null and the
                // reply counts as failed.
                Map<String, Object> body = response.body();
                googlePay.logInfo("getInAppPurchases onResponse=" + body);

                String code = null;
                Object data = null;

                if (body != null) {
                    // The cast expects the server to send code as a JSON string. A numeric code
                    // would throw ClassCastException and reach the catch below as a failure.
                    code = (String) body.get("code");
                    data = body.get("data");
                }
                if (response.isSuccessful() && code != null && code.equals("200") && data != null) {
                    Map<String, Object> obj = (Map<String, Object>) data;
                    // Gson turns JSON numbers in an untyped map into Double, hence the casts. A
                    // missing field becomes -1.0, which matches none of the checks for 0; for
                    // example, a reply with no purchaseState ends in "No valid product found".
                    Double stateValue = (Double)obj.get("purchaseState");
                    double purchaseState = stateValue != null ? stateValue : -1.0D;

                    stateValue = (Double)obj.get("consumptionState");
                    double consumptionState = stateValue != null ? stateValue : -1.0D;
                    stateValue = (Double) obj.get("acknowledgementState");
                    double acknowledgementState = stateValue != null ? stateValue : -1.0D;

                    // The states are effectively final locals captured by the listener. The
                    // device-side work waits for checkBillingClient to report either a ready
                    // client or a failure.
                    googlePay.checkBillingClient(new BillingConnectListener() {
                        @Override
                        public void onConnectSuccess(BillingClient billingClient) {
                            try {
                                // Only purchaseState 0 continues; for example, a reply with
                                // purchaseState 1.0 goes to the else branch and fails the order.
                                if (0.0D == purchaseState) {
                                    ConsumeParams consumeParams =
                                            ConsumeParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    // The listener keeps retryCount across attempts. Failures at
                                    // counts 0, 1 and 2 each reconnect and retry, and the fourth
                                    // failure stops.
                                    billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                        public int retryCount = 0;

                                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                googlePay.logInfo("handleINAPPPurchase onConsumeResponse: 消费成功 ,purchaseToken=" + purchaseToken);
                                            } else {
                                                googlePay.logInfo("handleINAPPPurchase onConsumeResponse: responseCode="
                                                        + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                                if (retryCount < 3) {
                                                    ConsumeResponseListener listener = this;
                                                    // Retries reconnect first; if that reconnection
                                                    // fails, the retry is dropped without notice.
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

                                    // An acknowledgementState of 0 asks for acknowledgement; the
                                    // result is only logged.
                                    if (0.0D == acknowledgementState) {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                        .setPurchaseToken(purchase.getPurchaseToken())
                                                        .build();
                                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    googlePay.logInfo("handleINAPPPurchase onAcknowledgePurchaseResponse: 购买确认成功");
                                                } else {
                                                    googlePay.logInfo("handleINAPPPurchase onAcknowledgePurchaseResponse: responseCode=" + billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                                }
                                            }
                                        });
                                    }

                                    googlePay.logInfo("handleINAPPPurchase confirmPurchase");
                                    // 防止重发消息
                                    boolean existPurchasedToken = googlePay.activity.getSharedPreferences("EasyGooglePurchasedTokenTable", Context.MODE_PRIVATE).contains(purchase.getPurchaseToken());
                                    // Success goes out only for a token not yet in the table, and
                                    // the token is written right after. A second verification of
                                    // the same purchase therefore logs and stops.
                                    if (existPurchasedToken) {
                                        googlePay.logInfo("handleINAPPPurchase existPurchasedToken is true");
                                    } else {
                                        googlePay.logInfo(this + "handleINAPPPurchase Pay Success " + googlePay.channelListener);
                                        // Without a channelListener nothing is reported or
                                        // written, leaving the token free to be reported later.
                                        if (googlePay.channelListener != null) {
                                            order.setState(true);
                                            googlePay.logInfo("handleINAPPPurchase onPaySuccess=" + order);
                                            GooglePay.notifyPaySuccess(googlePay, order);
                                            //防止重复消息
                                            GooglePay.savePurchasedToken(googlePay, purchase.getPurchaseToken());
                                        }
                                    }
                                } else {
                                    googlePay.logInfo("No valid product found");
                                    googlePay.notifyPayFailed(order, null, "No valid product found");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                googlePay.notifyPayFailed(order, null, e.getMessage());
                            }

                        }

                        // Failing to reach a billing client fails the order, even though the
                        // server already accepted the purchase.
                        @Override
                        public void onConnectFailed() {
                            googlePay.logInfo("Failed to link to Google Store during consumption execution");
                            googlePay.notifyPayFailed(order, null, "Failed to link to Google Store during consumption execution");
                        }
                    });
                } else {
                    // Covers a non-2xx status, a code other than "200" and a missing data field;
                    // the HTTP message becomes the failure text.
                    googlePay.logInfo("handlePurchase getInAppPurchases onResponse is not successful: " + response.message());
                    googlePay.notifyPayFailed(order, null, response.message());
                }
            } catch (Exception e) {
                e.printStackTrace();
                googlePay.notifyPayFailed(order, null, e.getMessage());
            }
        }

    public InappVerifyCallback(GooglePay googlePay, Purchase purchase, EasyOrder order)
    {
        this.googlePay = googlePay;
        this.purchase = purchase;
        this.order = order;
        // retryCount starts at 0, which gives the failure handler its two retries.
        retryCount = 0;
    }
    }
