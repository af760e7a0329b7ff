// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// listener for paid (revenue) events.
package com.google.android.gms.ads;

/** Receives the revenue of an ad impression. */
public interface OnPaidEventListener {

    void onPaidEvent(AdValue value);
}
