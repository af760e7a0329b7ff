// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// an empty ad request.
package com.google.android.gms.ads;

/** An ad request. The stand-in carries no targeting data. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
