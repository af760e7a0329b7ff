/*
 * Push contract: enabling push, sending a message, and reporting whether push permission is
 * granted.
 */
package com.ey.sdk.base.plugin.bridge;

public interface PushPlugin extends PluginLifecycle {

    /**
     * 打开消息推送
     */
    void openPush();

    /**
     * 消息推送
     */
    void pushMessage(String md5);

    /**
     * 推送开启状态
     */
    boolean isPushPermission();
}
