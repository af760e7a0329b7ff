package com.ey.sdk.base.listener;

/**
 * The game's listener for rewarded ads: the reward, with the extData given to showReward.
 */
public interface IRewardListener {

    void onReward(String extData);
}
