/*
 * Consent contract: reports EU region membership and shows the privacy options UI.
 */
package com.ey.sdk.base.plugin.bridge;

public interface GdprPlugin extends PluginLifecycle {

    boolean isEURegion();

    void showPrivacyOption();
}
