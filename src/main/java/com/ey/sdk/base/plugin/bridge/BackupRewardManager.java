/*
 * When the singleton is first built, it copies every non-Reward placement from AdPlacementManager
 * into a backup list and starts loading each one. selectAd scans that list in config order.
 */
package com.ey.sdk.base.plugin.bridge;

import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.util.ArrayList;
import java.util.List;

/**
 * The backup placements (every type but Reward), loaded once at start; a closed one loads again.
 */
public class BackupRewardManager {

    public static BackupRewardManager instance;

    public final List<RewardAd> backupAds = new ArrayList<>();

    /**
     * This must run after AdPlacementManager.init. Otherwise the list comes out empty, and nothing
     * fills it later.
     */
    public BackupRewardManager() {
        for (RewardAd ad : AdPlacementManager.getInstance().ads) {
            if (ad.getType() != AdInstType.Reward) {
                backupAds.add(ad);
                ad.load();
            }
        }
    }

    public static BackupRewardManager getInstance() {
        if (instance == null) {
            synchronized (BackupRewardManager.class) {
                if (instance == null) {
                    instance = new BackupRewardManager();
                }
            }
        }
        return instance;
    }

    /**
     * The first ready backup, or null.
     */
    public RewardAd selectAd() {
        for (RewardAd ad : backupAds) {
            if (ad.isReady()) {
                return ad;
            }
        }
        return null;
    }

    public boolean isReady() {
        // Scans in the same order as selectAd, so the answer matches what selectAd would return at
        // that moment.
        return selectAd() != null;
    }
}
