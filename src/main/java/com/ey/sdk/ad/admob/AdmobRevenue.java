package com.ey.sdk.ad.admob;

import com.google.android.gms.ads.ResponseInfo;

/**
 * The ad behind a native ad's paid event: its ad unit and response info.
 */
public class AdmobRevenue {

    public String adUnitId;

    public ResponseInfo responseInfo;

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
