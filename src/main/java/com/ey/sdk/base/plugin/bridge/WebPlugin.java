/*
 * Web view contract: set a listener, show the view, and check whether it can be shown.
 */
package com.ey.sdk.base.plugin.bridge;

import com.ey.sdk.base.listener.IHwebListener;

public interface WebPlugin extends PluginLifecycle {

    void setHwebListener(IHwebListener hwebListener);

    void showWeb();

    boolean isCanShow();

}
