// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// callback for full-screen ad events, all methods empty.
package com.google.android.gms.ads;

/** Receives full-screen ad events. Subclasses override the events they need. */
public abstract class FullScreenContentCallback {

    /** Called when the user clicks the ad. */
    public void onAdClicked() {
    }

    /** Called when the full-screen ad is closed. */
    public void onAdDismissedFullScreenContent() {
    }

    /** Called when the ad could not be shown. */
    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    /** Called when the full-screen ad is shown. */
    public void onAdShowedFullScreenContent() {
    }
}
