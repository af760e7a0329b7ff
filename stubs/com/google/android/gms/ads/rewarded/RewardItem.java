// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.rewarded): no ad network;
// the reward handed to OnUserEarnedRewardListener.
package com.google.android.gms.ads.rewarded;

/** The reward a user earned by watching a rewarded ad. The stand-in carries no data. */
public final class RewardItem {

    RewardItem() {
    }
}
