/*
 * Queries Google Play for the details of a set of configured products once GooglePay hands it a
 * connected billing client. Every configured id and type goes into one query. A good reply stores
 * each returned ProductDetails in googlePay.productDetailsMap under its product id and updates
 * storeUpgradeNeeded. The outcome reaches the FetchCallback as a single true or false.
 */
package com.ey.sdk.google.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsParams.Product;
import com.ey.sdk.google.pay.billing.common.BillingConnectListener;
import com.ey.sdk.google.pay.billing.common.FetchCallback;
import com.ey.sdk.google.pay.billing.common.ProductConfig;

import java.util.ArrayList;
import java.util.List;

class ProductDetailsFetcher
        implements BillingConnectListener
    {

        /**
         * Product ids and types to ask for, sent in list order.
         */
        public final ArrayList<ProductConfig> products;
        public final FetchCallback listener;
        public final GooglePay googlePay;

        /**
         * With no connection, the fetch reports false without querying.
         */
        public void onConnectFailed()
        {
            googlePay.logInfo("\u62C9\u53D6\u5546\u54C1\u4FE1\u606F\u5931\u8D25\uFF0C\u94FE\u63A5Google\u5546\u5E97\u5931\u8D25");
            listener.onFetchProductsInfoResult(false);
        }

        public void onConnectSuccess(final BillingClient billingClient)
        {
            try
            {
                ArrayList<Product> arrayList = new ArrayList<Product>();
                ProductConfig productConfig;
                // Each config becomes one query Product with its own type, so inapp and subs ids
                // can share one query.
                for (int i=0;i<products.size();i++){
                    productConfig = products.get(i);
                    arrayList.add(Product.newBuilder()
                            .setProductId(productConfig.productId)
                            .setProductType(productConfig.productType)
                            .build());
                }
                final QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(arrayList)
                        .build();
                googlePay.logInfo("\u8BF7\u6C42\u8C37\u6B4C\u5546\u54C1\u8BE6\u60C5~~");
                billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                try {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        googlePay.logInfo("onProductDetailsResponse success");
                                        // An OK reply clears the flag, so a later success undoes
                                        // an earlier FEATURE_NOT_SUPPORTED.
                                        googlePay.storeUpgradeNeeded = false;
                                        if (!productDetailsList.isEmpty()) {
                                            for (ProductDetails productDetails : productDetailsList) {
                                                // Entries are added or replaced by id and never
                                                // removed here, so details from earlier fetches stay
                                                // in the map.
                                                googlePay.productDetailsMap.put(productDetails.getProductId(), productDetails);
                                            }
                                            // True needs at least one product back. Ids that Play
                                            // does not return are simply absent from the map; for
                                            // example, asking for three and getting two still
                                            // reports true.
                                            listener.onFetchProductsInfoResult(true);
                                        } else {
                                            googlePay.logInfo("获取商品详情成功，但商品不存在");
                                            // An OK reply with no products counts as failure.
                                            listener.onFetchProductsInfoResult(false);
                                        }
                                    } else {
                                        // Only FEATURE_NOT_SUPPORTED sets storeUpgradeNeeded;
                                        // other error codes leave it as it was.
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                                            googlePay.storeUpgradeNeeded = true;
                                        }
                                        googlePay.logInfo("onProductDetailsResponse failed responseCode=" +
                                                billingResult.getResponseCode() + " ,debugMessage=" + billingResult.getDebugMessage());
                                        listener.onFetchProductsInfoResult(false);
                                    }
                                } catch (Exception e) {
                                    // An exception while storing details also reports false, so
                                    // the listener hears back once per reply.
                                    e.printStackTrace();
                                    googlePay.logInfo("获取商品详情成功但发送异常。" + e);
                                    listener.onFetchProductsInfoResult(false);
                                }
                            }
                        }
                );
        }catch (Exception e) {
                // An exception while building or sending the query is printed here, and the
                // listener is not called.
                e.printStackTrace();
            }
        }


        /**
         * googlePay supplies the shared map and flag, and listener receives the one result.
         */
        public ProductDetailsFetcher(GooglePay googlePay, ArrayList<ProductConfig> products, FetchCallback listener)
        {
            this.googlePay = googlePay;
            this.products = products;
            this.listener = listener;
        }
    }
