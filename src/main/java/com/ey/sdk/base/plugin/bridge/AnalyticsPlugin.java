/*
 * Analytics plugin contract: shared super properties, event tracking keyed by an int code, and
 * adding to or setting user properties.
 */
package com.ey.sdk.base.plugin.bridge;

import org.json.JSONObject;

public interface AnalyticsPlugin extends PluginLifecycle {

    void setSuperProperties(JSONObject data);

    void track(int act, String key, JSONObject data);

    void trackUserAdd(String key, int data);

    void trackUserSet(String key);

}
