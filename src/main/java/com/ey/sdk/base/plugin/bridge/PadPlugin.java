/*
 * Asset pack delivery contract: register a listener, then request, cancel, remove or locate named
 * packs.
 */
package com.ey.sdk.base.plugin.bridge;

import com.ey.sdk.base.listener.IPadListener;

public interface PadPlugin extends PluginLifecycle {

    void setPadListener(IPadListener padListener);

    void requestAssetDelivery(String assetName);

    String getAssetPath(String assetName);

    void cancelPack(String assetName);

    void removePack(String assetName);
}
