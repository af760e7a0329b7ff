package com.ey.sdk.base.plugin.bridge;

/**
 * data and callbacks are typed Object, so their expected types are left to the implementation.
 */
public interface ReportPlugin extends PluginLifecycle {

    /**
     * 数据上报
     *
     * @param actionCode 上报类型
     * @param data       上报数据
     * @param callbacks  回调
     */
    void onDataReport(String actionCode, Object data, Object callbacks);
}
