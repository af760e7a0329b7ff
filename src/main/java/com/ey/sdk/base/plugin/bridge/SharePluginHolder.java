/*
 * Holds the single share plugin. initPlugin stores it only when it implements SharePlugin, then
 * initializes it with the entry's params. sendShare forwards content to it and catches any
 * exception the plugin throws.
 */
package com.ey.sdk.base.plugin.bridge;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class SharePluginHolder {

    /**
     * Volatile for the double-checked creation in getInstance.
     */
    public volatile static SharePluginHolder instance;

    public SharePlugin sharePlugin;

    public SharePluginHolder() {

    }

    public static SharePluginHolder getInstance() {
        if (instance == null) {
            synchronized (SharePluginHolder.class) {
                if (instance == null) {
                    instance = new SharePluginHolder();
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
        if (!(pluginEntry.getPlugin() instanceof SharePlugin)) {
            Log.w("plugin is not implement share");
            return;
        }
        try {
            // Stored before init, so the plugin stays set even if init throws.
            sharePlugin = (SharePlugin) pluginEntry.getPlugin();
            sharePlugin.init(context, pluginEntry.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("share initPlugin error: " + e.getMessage());
        }

    }

    /**
     * 消息分享
     */
    public void sendShare(String content) {
        // Without an initialized plugin the content is dropped silently.
        if (sharePlugin != null) {
            try {
                sharePlugin.shareMessage(content);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("share plugin ShareMessage failed." + sharePlugin.getClass().getName());
            }
        }
    }



}
