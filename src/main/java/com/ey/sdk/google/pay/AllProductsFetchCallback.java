package com.ey.sdk.google.pay;

import com.ey.sdk.google.pay.billing.common.FetchCallback;

class AllProductsFetchCallback
        implements FetchCallback
    {

        public final GooglePay googlePay;

        public void onFetchProductsInfoResult(boolean flag)
        {
            if (flag)
            {
                GooglePay googlepay = googlePay;
                FetchCallback fetchcallback = new FetchCallback() {
                    public void onFetchProductsInfoResult(boolean flag)
                    {
                        GooglePay.notifyInappQueryResult(googlePay, flag);
                    }


                };
                googlepay.fetchProductsInfo("subs", fetchcallback);
                return;
            } else
            {
                GooglePay.notifyInappQueryResult(googlePay, false);
                return;
            }
        }

        public AllProductsFetchCallback(final GooglePay googlePay)
        {
            super();
            this.googlePay = googlePay;
        }
    }
