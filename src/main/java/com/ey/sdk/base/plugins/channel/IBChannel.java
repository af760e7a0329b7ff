/*
 * The contract each store channel plugin fills in. SDKManager creates it by class name, calls init
 * with the params of its config entry, and forwards onResume, which does nothing by default.
 */
package com.ey.sdk.base.plugins.channel;

import android.content.Context;

import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;

import org.json.JSONObject;

/**
 * A store channel: sign-in, payments, product and subscription queries, review and store page.
 */
public abstract class IBChannel {

    /**
     * There is no setter; callers assign this field directly.
     */
    public IChannelListener channelListener;

    public abstract void init(Context context, JSONObject params);

    public abstract void login();

    public abstract void pay(EasyOrder order);

    public abstract void queryProducts();

    public abstract String getProductInfo();

    public abstract void querySubStatus();

    public abstract String getAllSubInfo();

    public abstract void showReviewAlert();

    public abstract void startAppStore(String packageName);

    public void onResume() {
    }
}
