package com.ey.sdk.base.plugins.ad.cons;

/**
 * Kinds of ad placement: rewarded ads, and the native ads that stand in for them as backup.
 */
public enum AdInstType {
    Reward,
    Native
}
