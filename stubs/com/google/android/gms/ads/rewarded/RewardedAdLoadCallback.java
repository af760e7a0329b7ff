// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.rewarded): no ad network;
// load callback for rewarded ads.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Receives the result of {@link RewardedAd#load}. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
