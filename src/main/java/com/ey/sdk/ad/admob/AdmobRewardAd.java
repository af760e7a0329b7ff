/*
 * Loads and shows a Google Mobile Ads rewarded ad through the same listener interface as the other
 * ad classes. load() guards against overlapping requests with the loading and ready flags, and its
 * callback stores the ad, its ResponseInfo and a revenue listener before reporting ready. show()
 * attaches full-screen callbacks that forward click, show and close events and drop the held ad
 * when it closes or fails to show, so each showing needs a new load. The reward callback reports
 * the earned reward to the listener.
 */
package com.ey.sdk.ad.admob;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONObject;

/**
 * Admob 激励广告
 */
public class AdmobRewardAd extends IBBaseAd {

    /**
     * Kept for getAdInfo; it is set when a load succeeds and cleared when one fails.
     */
    private ResponseInfo responseInfo;
    private RewardedAd rewardedAd;

    /**
     * Reports the same fields as the native ad: plugin name, revenue, position id, and source
     * details when a response is held.
     */
    @Override
    public String getAdInfo() {
        try {
            if (adInfoJson == null) {
                adInfoJson = new JSONObject();
            }
            adInfoJson.putOpt("ad_plug_name", "admob");
            adInfoJson.putOpt("ad_revenue", revenue);
            adInfoJson.putOpt("ad_idea", adPosId);

            if (responseInfo != null) {
                adInfoJson.putOpt("ad_channel", responseInfo.getLoadedAdapterResponseInfo().getAdSourceName());
                adInfoJson.putOpt("ad_channel_idea_pos", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceId());
                adInfoJson.putOpt("ad_display_name", responseInfo.getLoadedAdapterResponseInfo().getAdSourceInstanceName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfoJson.toString();
    }

    @Override
    public void load(String adPosId) {
        // Ignored while a request is pending or a loaded ad is not yet shown; ready is cleared
        // once the ad is shown or fails to show.
        if (loading) {
            Log.w("RewardAd is already loading. ignored");
            return;
        }
        if (ready) {
            Log.w("RewardAd is already loaded. ignored");
            return;
        }

        this.adPosId = adPosId;
        Log.d("RewardAd load begin. admob posId:" + this.adPosId);
        loading = true;
        ready = false;

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(mActivity, this.adPosId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Clears all state so that the next load() is accepted.
                        loading = false;
                        ready = false;
                        rewardedAd = null;
                        responseInfo = null;
                        if (targetListener != null) {
                            targetListener.onAdFailed("RewardAd ad is load fail msg : " + loadAdError.getMessage());
                        }
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        super.onAdLoaded(ad);
                        Log.i("RewardedAd load platform ============================= " + ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName());
                        loading = false;
                        ready = true;
                        rewardedAd = ad;
                        // 在回调中获取ResponseInfo
                        responseInfo = rewardedAd.getResponseInfo();
                        // 监听广告收益
                        rewardedAd.setOnPaidEventListener(value -> {
                            // Converted from micros to currency units, e.g. 1500000 micros becomes
                            // 1.5; the ad itself is passed to the listener as the second argument.
                            revenue = value.getValueMicros() / 1E06;
                            if (targetListener != null) {
                                targetListener.onAdRevenue(value, rewardedAd);
                            }
                        });
                        if (targetListener != null) {
                            targetListener.onAdReady();
                        }
                    }
                });
    }

    @Override
    public void show() {
        // Does nothing when no ad is loaded.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    if (targetListener != null) {
                        targetListener.onAdClick();
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set the ad reference to null so you don't show the ad a second time.
                    revenue = 0;
                    // Clearing ready lets a new load() start; revenue is reset for the next ad.
                    ready = false;
                    rewardedAd = null;
                    if (targetListener != null) {
                        targetListener.onAdClose();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    rewardedAd = null;
                    // A failed show is also reported as onAdClose, so the caller's close handling
                    // runs in both cases.
                    ready = false;
                    if (targetListener != null) {
                        targetListener.onAdClose();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    ready = false;
                    // ready was cleared just above, so load() can already request the next ad
                    // while this one is on screen.
                    if (targetListener != null) {
                        targetListener.onAdShow();
                    }
                }
            });
            // The reward callback only notifies the listener; the reward type and amount are not
            // read.
            rewardedAd.show(mActivity, rewardItem -> {
                // Handle the reward.
                Log.d("The user earned the reward.");
                if (targetListener != null) {
                    targetListener.onAdReward();
                }
            });
        }
    }
}
