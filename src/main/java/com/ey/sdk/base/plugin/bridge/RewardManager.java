/*
 * Chooses, preloads and rations rewarded ads. The constructor takes the reward-type ads from
 * AdPlacementManager as a fixed priority list, seeds a load queue with them, and reads persisted
 * counters through StoreUtils. The first hasReadyAd call starts a background task that loads the
 * head of the queue every 3 seconds while the queue is not empty; addToQueue puts ads back into
 * it. selectRewardAd picks among ready ads either by list order or by highest revenue, using
 * BackupRewardManager as a fallback or a competitor, and showReward displays the pick.
 * isRewardEnabled and applyConfig enforce a per-user limit that persists across restarts.
 */
package com.ey.sdk.base.plugin.bridge;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RewardManager {

    public static RewardManager instance;

    /**
     * Count of times isRewardEnabled returned true. It is persisted under NUM_REWARD_FLAG, so it
     * survives restarts.
     */
    public int numRewardFlag;//广告次数

    /**
     * Limit set only by applyConfig and not persisted. It starts at 0, so isRewardEnabled returns
     * false until a config raises it above the stored count.
     */
    public int numRewardShowUser;//多少次显示

    /**
     * Persisted under NUM_REWARD_PRELOAD; it defaults to 2 when nothing is stored, and the setter
     * never lets it go below 1.
     */
    public int numRewardPreload;//预加载数量

    /**
     * Order in which idle ads are loaded. loadIdleAd and addToQueue both synchronize on this
     * deque.
     */
    public final Deque<RewardAd> rewardQueue;

    /**
     * Fixed list whose order is both the waterfall priority in selectRewardAd and the order of the
     * staggered load delays in hasReadyAd.
     */
    public final List<RewardAd> rewardAds;

    public final ScheduledExecutorService scheduler;

    /**
     * Set once by startPreloadTask; it keeps the periodic task from being scheduled twice.
     */
    public boolean preloadStarted = false;

    public RewardManager() {
        this.numRewardShowUser = 0;
        this.rewardQueue = new ArrayDeque<>();
        this.rewardAds = AdPlacementManager.getInstance().getAdsByType(AdInstType.Reward);
        // Every reward ad starts in the load queue, in list order.
        this.rewardQueue.addAll(this.rewardAds);
        this.scheduler = Executors.newScheduledThreadPool(2);
        numRewardFlag = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_FLAG", 0);
        numRewardPreload = StoreUtils.getInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_PRELOAD", 2);
        Log.d("reward control init ==================== size:" + this.rewardAds.size());
    }

    public static RewardManager getInstance() {
        if (instance == null) {
            synchronized (RewardManager.class) {
                if (instance == null) {
                    instance = new RewardManager();
                }
            }
        }
        return instance;
    }

    public void applyConfig(JSONObject params, JSONObject showConfig) {
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys are matched by substring, so prefixed or suffixed variants also apply. If
                // several keys match, the one iterated last wins.
                if (key.contains("num_rewardshow_user")) {
                    numRewardShowUser = params.optInt(key);
                    // showConfig records every applied value as a string. An exception from either
                    // put or getString aborts the loop, so any keys left unvisited are not
                    // applied.
                    showConfig.put(key, params.getString(key));
                } else if (key.contains("num_reward_preload")) {
                    // Goes through the setter, which clamps the value: a config value of 0 becomes
                    // 1.
                    setNumRewardPreload(params.optInt(key));
                    showConfig.put(key, params.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final RewardAd selectRewardAd() {
        RewardAd rewardAd = null;
        // Waterfall mode: the first ready ad in list order wins, and a backup ad is tried only
        // when no primary ad is ready.
        if (!AdPlacementManager.getInstance().isBiddingEnabled()) {
            for (int i = 0; i < this.rewardAds.size(); i++) {
                RewardAd ad = this.rewardAds.get(i);
                if (ad.isReady()) {
                    rewardAd = ad;
                    Log.d("reward select ==================== index:" + i + ", posId:" + ad.getPosId());
                    break;
                }
            }
            // 备用广告优先级最低
            if (rewardAd == null && AdPlacementManager.getInstance().isBackupEnabled()) {
                rewardAd = BackupRewardManager.getInstance().selectAd();
            }
        } else {
            // Starting at -1 lets a ready ad with revenue 0 still be chosen. Because the
            // comparison is strict, the earlier ad wins a tie. Example: ready ads at 0.02 and 0.03
            // plus an unready one at 0.05 give the 0.03 ad.
            double maxRevenue = -1;
            RewardAd backupAd = null;
            for (int i = 0; i < this.rewardAds.size(); i++) {
                RewardAd ad = this.rewardAds.get(i);
                Log.i("reward bidding ad ==================== revenue:" + String.format("%.10f", ad.getRevenue()) + ", posId:" + ad.getPosId() + ", type:" + ad.getType() + ", channel:" + ad.getChannel());
                if (ad.isReady() && ad.getRevenue() > maxRevenue) {
                    maxRevenue = ad.getRevenue();
                    rewardAd = ad;
                }
            }
            // 备用广告收益更高时，选择备用广告
            if (AdPlacementManager.getInstance().isBackupEnabled()) {
                backupAd = BackupRewardManager.getInstance().selectAd();
                // The backup ad replaces the pick only when its revenue is strictly higher. If no
                // primary ad is ready, maxRevenue is still -1, so any backup ad with revenue of 0
                // or more is taken.
                if (backupAd != null && backupAd.getRevenue() > maxRevenue) {
                    rewardAd = backupAd;
                }
            }
        }
        return rewardAd;
    }

    public int getNumRewardPreload() {
        return numRewardPreload;
    }

    public boolean isRewardEnabled() {
        Log.d("reward enable ================================ begin");
        Log.d("reward handler numRewardFlag: " + numRewardFlag + ";numRewardShowUser: " + numRewardShowUser);
        // Example: with a limit of 3 and a stored count of 0, the first three calls return true
        // and raise the count to 3; every later call returns false.
        if (numRewardFlag < numRewardShowUser) {
            incrementRewardFlag();
            return true;
        } else {
            Log.d("reward enable ================================ true");
            return false;
        }
    }

    public boolean hasReadyAd() {
        // The first readiness check starts the background preload task.
        if (!preloadStarted) {
            startPreloadTask();
        }
        boolean readied = false;
        // The scan does not stop at the first ready ad, so every unready ad that can load gets a
        // delayed load request.
        for (int i = 0; i < this.rewardAds.size(); i++) {
            RewardAd ad = this.rewardAds.get(i);
            if (ad.isReady()) {
                readied = true;
            } else if (ad.canLoad()) {
                // Delays are staggered by list position so requests do not all fire at once: index
                // 0 waits 2000 ms and index 3 waits 2300 ms.
                ad.loadDelayed(2000L + i * 100L, true);
            }
        }
        // A backup ad counts toward readiness only when backups are enabled.
        if (AdPlacementManager.getInstance().isBackupEnabled()) {
            if (readied || BackupRewardManager.getInstance().isReady()) {
                readied = true;
            }
        }
        return readied;
    }

    public final void loadIdleAd() {
        Log.d("idle reward ============================== load size:" + this.rewardQueue.size());
        if (this.rewardQueue.isEmpty()) {
            return;
        }
        RewardAd ad;
        // The ad is removed from the queue when it is taken. It returns to the queue only through
        // addToQueue. The emptiness check above runs outside the lock, hence the null check below.
        synchronized (rewardQueue) {
            ad = this.rewardQueue.pollFirst();
        }
        if (ad != null) {
            ad.load();
        }
    }

    /**
     * Orderly shutdown with a 1 second grace period, then a forced stop. On interruption the
     * thread's interrupt flag is restored. After shutdown, startPreloadTask does nothing.
     */
    public void shutdown() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    public void startPreloadTask() {
        if (preloadStarted || scheduler.isShutdown()) {
            return;
        }
        // The flag is set before scheduling so that repeated calls return early.
        preloadStarted = true;
        // First run after 3 seconds, then 3 seconds after each run ends. Each run loads at most
        // one queued ad.
        scheduler.scheduleWithFixedDelay(() -> {
            try {
                if (rewardQueue.isEmpty()) {
                    return;
                }
                loadIdleAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 3000, 3000, TimeUnit.MILLISECONDS);
    }

    public final void incrementRewardFlag() {
        numRewardFlag++;
        // Saved right away so the limit count survives a restart.
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_FLAG", numRewardFlag);
    }

    public final void setNumRewardPreload(int numRewardPreload) {
        // Clamped to at least 1: -5 or 0 both become 1.
        this.numRewardPreload = Math.max(1, numRewardPreload);
        StoreUtils.putInt(SDKManager.getInstance().getMainActivity(), "NUM_REWARD_PRELOAD", this.numRewardPreload);
    }

    public void addToQueue(RewardAd ad, boolean isMovedToEnd) {
        synchronized (rewardQueue) {
            // An ad already queued is left where it is. The contains check relies on RewardAd
            // equality.
            if (!rewardQueue.contains(ad)) {
                // true appends the ad so it loads last; false puts it at the head, so the next
                // loadIdleAd takes it.
                if (isMovedToEnd) {
                    rewardQueue.addLast(ad);
                } else {
                    rewardQueue.addFirst(ad);
                }
            }
        }
    }

    public void showReward(String extData) {
        RewardAd rewardAd = selectRewardAd();
        // If no ad is selected, nothing is shown and the caller is not told.
        if (rewardAd != null) {
            // A selected ad whose type is not Reward is flagged as turned, and PreloadManager is
            // notified before display.
            if (!rewardAd.getType().equals(AdInstType.Reward)) {
                rewardAd.setTurned(true);
                Log.d("reward turn ==================== type:" + rewardAd.getType() + ", posId:" + rewardAd.getPosId());
                PreloadManager.getInstance().onRewardTurned();
            }
            rewardAd.setExtData(extData);
            rewardAd.show();
        }
    }

}
