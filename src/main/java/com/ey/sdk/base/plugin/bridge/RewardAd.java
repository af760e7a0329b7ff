/*
 * Wraps one IBBaseAd and acts as its IAdListener, turning ad events into reward delivery and
 * RewardManager queue calls. Immediate loads and shows run on the activity's UI thread, while
 * delayed loads go through a Handler on the main looper. The turned flag moves the reward from the
 * reward event to the close event. extData is set before a show and passed to the game's
 * IRewardListener.
 */
package com.ey.sdk.base.plugin.bridge;

import android.os.Handler;
import android.os.Looper;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.listener.IRewardListener;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

/**
 * One ad placement: wraps its ad and listens to it. A failed load goes to the end of the reward
 * queue; a closed reward ad goes to its front; a closed backup ad loads again.
 */
public class RewardAd implements IAdListener {

    public final AdInstType type;

    public final String channel;

    public final String posId;

    public final IBBaseAd ad;

    /** Shown in place of a reward ad: it has no reward event, so the reward comes on close. */
    public boolean turned = false;

    public String extData;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public RewardAd(AdInstType type, String channel, String posId, IBBaseAd ad) {
        this.type = type;
        this.channel = channel;
        this.posId = posId;
        this.ad = ad;
    }

    /**
     * Reads the ad's own ready flag, which the ad itself maintains.
     */
    public boolean isReady() {
        return ad.ready;
    }

    public boolean canLoad() {
        // False while a load is running or an ad is already waiting, so callers skip busy
        // placements.
        return !ad.loading && !ad.ready;
    }

    public void load() {
        ad.mActivity.runOnUiThread(() -> ad.load(posId));
    }

    /**
     * With removeFromQueue the ad leaves the reward queue, since it is loading now.
     */
    public void loadDelayed(long delayMillis, boolean removeFromQueue) {
        // The posted task runs on the main looper. It takes the ad out of the reward queue and
        // starts the load in one step, so the ad is no longer queued once its load begins.
        handler.postDelayed(() -> {
            if (removeFromQueue) {
                synchronized (RewardManager.getInstance().rewardQueue) {
                    RewardManager.getInstance().rewardQueue.remove(this);
                }
            }
            // The Handler is already on the main thread, so this calls the ad directly instead of
            // going through runOnUiThread.
            ad.load(posId);
        }, delayMillis);
    }

    public void show() {
        ad.mActivity.runOnUiThread(ad::show);
    }

    public void onResume() {
        ad.onResume();
    }

    public void onDestroy() {
        ad.onDestroy();
    }

    public double getRevenue() {
        return ad.revenue;
    }

    public String getPosId() {
        return posId;
    }

    public AdInstType getType() {
        return type;
    }

    public String getChannel() {
        return channel;
    }

    public void setTurned(boolean turned) {
        this.turned = turned;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    /**
     * When no listener is set, the reward is only logged.
     */
    public final void giveReward() {
        Log.d("reward give ==================== posId:" + posId + ", extData:" + extData);
        IRewardListener listener = SDKManager.getInstance().getRewardListener();
        if (listener != null) {
            listener.onReward(extData);
        }
    }

    @Override
    public void onAdReady() {
        Log.d("ad ready ==================== type:" + type + ", posId:" + posId);
    }

    @Override
    public void onAdFailed(String msg) {
        Log.w("ad failed ==================== posId:" + posId + ", " + msg);
        RewardManager.getInstance().addToQueue(this, true);
    }

    @Override
    public void onAdShow() {
        Log.d("ad show ==================== posId:" + posId);
    }

    @Override
    public void onAdClick() {
        Log.d("ad click ==================== posId:" + posId);
    }

    @Override
    public void onAdClose() {
        Log.d("ad close ==================== posId:" + posId + ", turned:" + turned);
        // turned is cleared before the reward is paid, so a second close event does not pay again.
        if (turned) {
            turned = false;
            giveReward();
        }
        // Only Reward placements go back to RewardManager; a Native placement, or any other type,
        // starts loading again at once.
        if (type == AdInstType.Reward) {
            RewardManager.getInstance().addToQueue(this, false);
        } else {
            load();
        }
    }

    @Override
    public void onAdReward() {
        giveReward();
    }

    @Override
    public void onAdRevenue(Object value, Object ad) {
        Log.d("ad revenue ==================== posId:" + posId + ", revenue:" + getRevenue());
    }
}
