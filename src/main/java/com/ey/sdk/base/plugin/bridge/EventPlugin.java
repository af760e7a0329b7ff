/*
 * Event tracking contract with its own no-argument init; unlike the other plugin contracts here,
 * it does not extend PluginLifecycle.
 */
package com.ey.sdk.base.plugin.bridge;

public interface EventPlugin {

    void init();

    void trackEvent(String s, String s1);

    void trackValue(String s, String s1);

    void trackUser(String s, String s1);

    void trackError(String s, String s1);

}
