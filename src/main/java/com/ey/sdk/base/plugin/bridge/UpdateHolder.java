/*
 * Holds the single app update plugin. initPlugin stores it only when it implements UpdatePlugin,
 * then runs its init with the entry's params. The two wrappers return an empty string or do
 * nothing until a plugin is stored, and otherwise pass calls straight through without catching
 * exceptions.
 */
package com.ey.sdk.base.plugin.bridge;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class UpdateHolder {

    /**
     * Volatile so the double-checked creation in getInstance is safe across threads.
     */
    public volatile static UpdateHolder instance;

    public UpdatePlugin updatePlugin;

    public UpdateHolder() {
    }

    public static UpdateHolder getInstance() {
        if (instance == null) {
            synchronized (UpdateHolder.class) {
                if (instance == null) {
                    instance = new UpdateHolder();
                }
            }
        }
        return instance;
    }

    /**
     * 应用信息
     */
    public String getUpdateInfo() {
        // With no plugin, an empty string is returned instead of null.
        if (updatePlugin == null) {
            return "";
        }
        return updatePlugin.getUpdateInfo();
    }


    /**
     * 开始更新
     */
    public void startUpdate() {
        if (updatePlugin == null) {
            return;
        }
        updatePlugin.startUpdate();
    }

    /**
     * 初始化 Plugin 类
     *
     * @param context 上下文
     */
    public void initPlugin(Context context, PluginEntry pluginEntry) {
        if (!(pluginEntry.getPlugin() instanceof UpdatePlugin)) {
            Log.w("plugin is not implement update");
            return;
        }
        try {
            // Assigned before init, so a plugin whose init throws is still used by later calls.
            updatePlugin = (UpdatePlugin) pluginEntry.getPlugin();
            updatePlugin.init(context, pluginEntry.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("update initPlugin error: " + e.getMessage());
        }
    }

}
