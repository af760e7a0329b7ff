// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// describes the ad source that served an ad.
package com.google.android.gms.ads;

/** The ad source that filled a request. */
public final class AdapterResponseInfo {

    private final String adSourceName;
    private final String adSourceInstanceId;
    private final String adSourceInstanceName;

    AdapterResponseInfo(String adSourceName, String adSourceInstanceId, String adSourceInstanceName) {
        this.adSourceName = adSourceName;
        this.adSourceInstanceId = adSourceInstanceId;
        this.adSourceInstanceName = adSourceInstanceName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceInstanceId() {
        return adSourceInstanceId;
    }

    public String getAdSourceInstanceName() {
        return adSourceInstanceName;
    }
}
