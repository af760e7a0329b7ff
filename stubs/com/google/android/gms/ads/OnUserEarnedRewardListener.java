// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no ad network;
// listener told when the user earns a reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Receives the reward of a rewarded ad. */
public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem reward);
}
