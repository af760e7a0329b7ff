// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// base load callback, both methods empty so subclasses may call super.
package com.google.android.gms.ads;

/**
 * Receives the result of an ad load.
 *
 * @param <T> the type of the loaded ad
 */
public abstract class AdLoadCallback<T> {

    /** Called with the loaded ad. */
    public void onAdLoaded(T ad) {
    }

    /** Called when the ad failed to load. */
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
