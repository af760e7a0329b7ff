/*
 * Update contract: reports update information as a string and starts an update.
 */
package com.ey.sdk.base.plugin.bridge;

public interface UpdatePlugin extends PluginLifecycle {

    /**
     * 应用信息
     */
    String getUpdateInfo();


    /**
     * 开始更新
     */
    void startUpdate();

}
