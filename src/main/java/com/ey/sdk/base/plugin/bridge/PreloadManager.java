package com.ey.sdk.base.plugin.bridge;

import com.ey.sdk.base.common.log.Log;

/**
 * Loads reward ads ahead when a reward had to be turned to a backup ad.
 */
public class PreloadManager {

    public static PreloadManager instance;

    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * No reward ad was ready: loads the configured number of idle reward ads now.
     */
    public void onRewardTurned() {
        int num = RewardManager.getInstance().getNumRewardPreload();
        Log.d("reward preload ==================== num:" + num);
        for (int i = 0; i < num; i++) {
            RewardManager.getInstance().loadIdleAd();
        }
    }
}
