/*
 * Chains a subscription product fetch after an earlier fetch. Only when that first fetch succeeds
 * does it ask GooglePay for SUBS product details, and the single final result reaches
 * notifyInappQueryResult.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.google.pay.billing.common.FetchCallback;

class AllProductsFetchCallback
        implements FetchCallback
    {

        public final GooglePay googlePay;

        public void onFetchProductsInfoResult(boolean success)
        {
            if (success)
            {
                googlePay.fetchProductsInfo(BillingClient.ProductType.SUBS, new FetchCallback() {
                    public void onFetchProductsInfoResult(boolean success)
                    {
                        GooglePay.notifyInappQueryResult(googlePay, success);
                    }


                });
                return;
            } else
            {
                // A failed first fetch skips the subscription query entirely and reports false at
                // once.
                GooglePay.notifyInappQueryResult(googlePay, false);
                return;
            }
        }

        public AllProductsFetchCallback(final GooglePay googlePay)
        {
            this.googlePay = googlePay;
        }
    }
