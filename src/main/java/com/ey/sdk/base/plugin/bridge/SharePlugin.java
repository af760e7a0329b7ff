/*
 * Sharing contract with a single call that shares a message string.
 */
package com.ey.sdk.base.plugin.bridge;

public interface SharePlugin extends PluginLifecycle {

    /**
     * 消息分享
     */
    void shareMessage(String data);

}
