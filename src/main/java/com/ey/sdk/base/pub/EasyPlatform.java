/*
 * Public calls that route to plugins SDKManager has loaded. Events fan out to each analytics
 * plugin in load order, and cloud-config requests go to the single cloud plugin.
 */
package com.ey.sdk.base.pub;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.ICloudListener;
import com.ey.sdk.base.plugin.bridge.AnalyticsPlugin;
import com.ey.sdk.base.plugins.cloud.IBCloud;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

/**
 * The SDK's public calls for events and cloud config.
 */
public class EasyPlatform {

    public static EasyPlatform instance;

    public static EasyPlatform getInstance() {
        if (instance == null) {
            synchronized (EasyPlatform.class) {
                if (instance == null) {
                    instance = new EasyPlatform();
                }
            }
        }
        return instance;
    }

    /**
     * Hands the event to every loaded analytics plugin.
     */
    public void track(int act, String key, JSONObject data) {
        // When no analytics plugin is loaded, the loop does nothing and the event is dropped.
        for (AnalyticsPlugin plugin : SDKManager.getInstance().getAnalyticsPlugins()) {
            plugin.track(act, key, data);
        }
    }

    public void reqCloudConfig(ICloudListener listener) {
        IBCloud cloud = SDKManager.getInstance().getCloud();
        // Without a cloud plugin the listener is never called, so work that waits on it never
        // runs, such as the reward setup in SDKManager.init.
        if (cloud == null) {
            Log.w("cloud plugin is not loaded");
            return;
        }
        cloud.reqCloudConfig(listener);
    }
}
