// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// every loaded ad reports the "AdMob Network" source.
package com.google.android.gms.ads;

/** Information about the response that filled an ad request. */
public final class ResponseInfo {

    /** Source name reported for every ad loaded by the stand-in. */
    static final String AD_SOURCE_NAME = "AdMob Network";

    private final AdapterResponseInfo loadedAdapterResponseInfo;

    /** Creates the response info of an ad loaded for {@code adUnitId}. */
    public ResponseInfo(String adUnitId) {
        this.loadedAdapterResponseInfo = new AdapterResponseInfo(
                AD_SOURCE_NAME, adUnitId, AD_SOURCE_NAME + " (" + adUnitId + ")");
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}
