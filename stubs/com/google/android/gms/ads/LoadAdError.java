// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// the error passed to load-failure callbacks.
package com.google.android.gms.ads;

/** An error reported when an ad fails to load. */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
