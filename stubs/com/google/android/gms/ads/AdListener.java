// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// listener for native ad events, all methods empty.
package com.google.android.gms.ads;

/** Receives native ad events. Subclasses override the events they need. */
public abstract class AdListener {

    /** Called when the ad failed to load. */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** Called when the ad opens content over the app. */
    public void onAdOpened() {
    }

    /** Called when the user clicks a registered asset view. */
    public void onAdClicked() {
    }
}
