package com.ey.sdk.base.plugin.bridge;

import org.json.JSONObject;

/**
 * A plugin created from the SDK config, with the params of its config entry.
 */
public class PluginEntry {

    public final Object plugin;

    public final JSONObject params;

    public PluginEntry(Object plugin, JSONObject params) {
        this.plugin = plugin;
        this.params = params;
    }

    public Object getPlugin() {
        return plugin;
    }

    public JSONObject getParams() {
        return params;
    }
}
