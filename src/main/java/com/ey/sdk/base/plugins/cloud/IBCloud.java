/*
 * The contract for the remote-config plugin: init with params, a string lookup by key, and a
 * request that hands the whole config to an ICloudListener.
 */
package com.ey.sdk.base.plugins.cloud;

import android.content.Context;

import com.ey.sdk.base.listener.ICloudListener;

import org.json.JSONObject;

/**
 * Remote configuration.
 */
public abstract class IBCloud {

    public abstract void init(Context context, JSONObject params);

    public abstract String getCloudConfig(String key);

    public abstract void reqCloudConfig(ICloudListener listener);
}
