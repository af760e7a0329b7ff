/*
 * Reads the ad part of the SDK config. Each entry of the ads array becomes a RewardAd that wraps
 * an IBBaseAd created by reflection. The placements are kept in config order in one shared list,
 * which BackupRewardManager and SDKManager walk directly. The bidding and backup flags are stored
 * here for other code to read.
 */
package com.ey.sdk.base.plugin.bridge;

import android.app.Activity;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.ad.base.IBBaseAd;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad placements of the SDK config, in config order, and its bidding and backup flags.
 */
public class AdPlacementManager {

    public static AdPlacementManager instance;

    /**
     * Only init fills this list, and nothing clears it, so a second call to init appends a second
     * set of placements.
     */
    public final List<RewardAd> ads = new ArrayList<>();

    public boolean biddingEnabled = false;

    public boolean backupEnabled = false;

    public static AdPlacementManager getInstance() {
        if (instance == null) {
            synchronized (AdPlacementManager.class) {
                if (instance == null) {
                    instance = new AdPlacementManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates one ad per placement by its class name. A placement that fails to load its class is
     * logged and left out.
     */
    public void init(Activity activity, JSONObject config) {
        // A missing key leaves that flag false.
        biddingEnabled = config.optBoolean("bidding", false);
        backupEnabled = config.optBoolean("backup", false);
        JSONArray placements = config.optJSONArray("ads");
        // A missing ads array gives no placements, because the null check sits in the loop
        // condition.
        for (int i = 0; placements != null && i < placements.length(); i++) {
            JSONObject item = placements.optJSONObject(i);
            try {
                // The class needs an accessible no-arg constructor. A missing name or class, or a
                // failed cast, throws into the catch below, and only this entry is skipped.
                IBBaseAd ad = (IBBaseAd) Class.forName(item.getString("name")).getDeclaredConstructor().newInstance();
                // The type must match an AdInstType name exactly, or valueOf throws. A missing
                // channel or posId becomes the empty string.
                RewardAd rewardAd = new RewardAd(AdInstType.valueOf(item.getString("type")), item.optString("channel"), item.optString("posId"), ad);
                // The placement becomes the ad's listener, so ad events reach RewardAd. It joins
                // the list only if this init returns.
                ad.init(activity, rewardAd);
                ads.add(rewardAd);
                Log.d("ad placement ==================== type:" + rewardAd.getType() + ", posId:" + rewardAd.getPosId());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ad placement init failed: " + item + " " + e.getMessage());
            }
        }
    }

    /**
     * Builds a new list on each call, in config order; when no placement matches, the list is
     * empty.
     */
    public List<RewardAd> getAdsByType(AdInstType type) {
        List<RewardAd> list = new ArrayList<>();
        for (RewardAd ad : ads) {
            if (ad.getType() == type) {
                list.add(ad);
            }
        }
        return list;
    }

    public boolean isBiddingEnabled() {
        return biddingEnabled;
    }

    public boolean isBackupEnabled() {
        return backupEnabled;
    }
}
