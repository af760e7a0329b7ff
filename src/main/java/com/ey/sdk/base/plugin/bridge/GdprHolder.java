/*
 * Holds the single GDPR consent plugin and exposes its region check and privacy options screen.
 * initPlugin stores the plugin only when it implements GdprPlugin, then initializes it with the
 * entry's params. Both query methods catch exceptions thrown by the plugin, so a faulty plugin
 * cannot crash the caller.
 */
package com.ey.sdk.base.plugin.bridge;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class GdprHolder {

    /**
     * Volatile so the double-checked creation in getInstance is visible across threads.
     */
    public volatile static GdprHolder instance;

    public GdprPlugin gdprPlugin;

    public GdprHolder() {}

    public static GdprHolder getInstance() {
        if (instance == null) {
            synchronized (GdprHolder.class) {
                if (instance == null) {
                    instance = new GdprHolder();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 Plugin 类
     *
     * @param context 上下文
     */
    public void initPlugin(Context context, PluginEntry pluginEntry) {
        if (!(pluginEntry.getPlugin() instanceof GdprPlugin)) {
            Log.w("plugin is not implement GDPR");
            return;
        }
        try {
            // Assigned before init, so the plugin stays stored even if init throws.
            gdprPlugin = (GdprPlugin) pluginEntry.getPlugin();
            gdprPlugin.init(context, pluginEntry.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("GDPR initPlugin error: " + e.getMessage());
        }
    }

    /**
     * Returns false both when no plugin is set and when the plugin throws, so callers cannot tell
     * "not in the EU" apart from "unknown".
     */
    public boolean isEURegion() {
        if (null != gdprPlugin) {
            try {
                return gdprPlugin.isEURegion();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GDPR plugin isEURegion failed." + gdprPlugin.getClass().getName());
                return false;
            }
        } else {
            Log.d("GDPR plugin is not initialized.");
            return false;
        }
    }

    /**
     * Without a plugin this returns silently, whereas isEURegion logs the missing plugin.
     */
    public void showPrivacyOption() {
        if (null != gdprPlugin) {
            try {
                gdprPlugin.showPrivacyOption();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GDPR plugin showPrivacyOptions failed." + gdprPlugin.getClass().getName());
            }
        }
    }

}
