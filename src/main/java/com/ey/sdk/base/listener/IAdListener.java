package com.ey.sdk.base.listener;

/**
 * Events of one ad, sent to the ad's targetListener.
 */
public interface IAdListener {

    void onAdReady();

    void onAdFailed(String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdReward();

    void onAdRevenue(Object value, Object ad);
}
