/*
 * Marker contract that adds nothing beyond the shared PluginLifecycle methods.
 */
package com.ey.sdk.base.plugin.bridge;

public interface CommonPlugin extends PluginLifecycle {


}
