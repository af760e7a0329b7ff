/*
 * Starts the SDK on the main activity. It reads a JSON config from assets, loads the cloud plugin
 * and then the other plugins by reflection, and sets up the ad placements and the reward and
 * backup managers. It then fetches the advertising id on a worker thread and asks the cloud plugin
 * for its config. The getters, EasyPlatform and RewardAd read the loaded plugins from fields and
 * lists here. Activity callbacks fan out to the channel, the placements and the lifecycle plugins,
 * so the host must call init first and then forward each callback.
 */
package com.ey.sdk.base.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.IRewardListener;
import com.ey.sdk.base.plugin.bridge.AdPlacementManager;
import com.ey.sdk.base.plugin.bridge.AnalyticsPlugin;
import com.ey.sdk.base.plugin.bridge.BackupRewardManager;
import com.ey.sdk.base.plugin.bridge.GameServicesHolder;
import com.ey.sdk.base.plugin.bridge.GdprHolder;
import com.ey.sdk.base.plugin.bridge.PluginEntry;
import com.ey.sdk.base.plugin.bridge.PluginLifecycle;
import com.ey.sdk.base.plugin.bridge.RewardAd;
import com.ey.sdk.base.plugin.bridge.RewardManager;
import com.ey.sdk.base.plugin.bridge.SharePluginHolder;
import com.ey.sdk.base.plugin.bridge.UpdateHolder;
import com.ey.sdk.base.plugins.channel.IBChannel;
import com.ey.sdk.base.plugins.cloud.IBCloud;
import com.ey.sdk.base.plugins.cross.IBCross;
import com.ey.sdk.base.pub.EasyPlatform;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the SDK from its config in assets: the plugins, the ad placements and the reward
 * control, then applies the cloud config.
 */
public class SDKManager {

    /**
     * Read from the app's assets. If the file is missing or malformed, the SDK runs with an empty
     * config.
     */
    public static final String CONFIG_FILE = "easy_sdk_config.json";

    public static SDKManager instance;

    /**
     * Set by init; getMainActivity returns null before that.
     */
    public Activity mainActivity;

    /** The SDK's default cloud config; the cloud plugin adds its own defaults to it. */
    public final Map<String, Object> defConfig = new HashMap<>();

    /** The cloud values that the reward control applied. */
    public final JSONObject showConfig = new JSONObject();

    /**
     * Written by the background thread in init and read from other threads. It stays empty until
     * the id arrives, and stays empty if the lookup fails.
     */
    public volatile String gaid = "";

    /**
     * Stays empty until the cloud config carries ad_native_inter_style.
     */
    public String adNativeInterStyle = "";

    public IBChannel channel;

    public IBCloud cloud;

    public IBCross cross;

    public final List<AnalyticsPlugin> analyticsPlugins = new ArrayList<>();

    /** The loaded plugins that get the Activity callbacks. */
    public final List<PluginLifecycle> lifecyclePlugins = new ArrayList<>();

    /**
     * Set by the game; RewardAd.giveReward skips the callback while this is null.
     */
    public IRewardListener rewardListener;

    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        Log.d("sdk init ==================== begin");
        mainActivity = activity;
        // A failed load returns an empty object, so the steps below then run with no plugins and
        // no placements.
        JSONObject config = loadConfig(activity);
        JSONArray plugins = config.optJSONArray("plugins");
        // The cloud plugin first: the others ask for cloud config in their init.
        for (int pass = 0; pass < 2 && plugins != null; pass++) {
            for (int i = 0; i < plugins.length(); i++) {
                JSONObject item = plugins.optJSONObject(i);
                // Pass 0 loads only entries whose type is cloud, and pass 1 loads all the others.
                // For example, types [analytics, cloud] load cloud first, then analytics.
                if ("cloud".equals(item.optString("type")) == (pass == 0)) {
                    loadPlugin(activity, item);
                }
            }
        }
        // Order matters here: the BackupRewardManager constructor reads the placement list, so
        // that list must be filled first.
        AdPlacementManager.getInstance().init(activity, config);
        RewardManager.getInstance();
        // Built here so that the backup ads start loading during start-up.
        BackupRewardManager.getInstance();
        new Thread(() -> {
            try {
                // This Play services lookup blocks, so it runs off the main thread. If it throws,
                // gaid keeps its empty value.
                gaid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
                Log.d("sdk gaid ==================== " + gaid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // This runs only if a cloud plugin loaded. The callback may come later, on whatever thread
        // the plugin uses.
        EasyPlatform.getInstance().reqCloudConfig(cloudConfig -> {
            RewardManager.getInstance().applyConfig(cloudConfig, showConfig);
            // If the key is absent, the current style is kept.
            adNativeInterStyle = cloudConfig.optString("ad_native_inter_style", adNativeInterStyle);
            Log.d("sdk cloud config ==================== " + showConfig + ", native style:" + adNativeInterStyle);
        });
    }

    public final JSONObject loadConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sdk config load failed: " + e.getMessage());
            // Any read or parse error gives an empty object, not null, so callers need no null
            // check.
            return new JSONObject();
        }
    }

    /**
     * Creates one plugin by its class name and hands it on by the type of its config entry. A
     * plugin is kept before its init runs, so one whose init throws is still used. A kept
     * PluginLifecycle then gets onCreate and the later Activity callbacks.
     */
    public final void loadPlugin(Activity activity, JSONObject item) {
        String name = item.optString("name");
        Object plugin = null;
        try {
            plugin = Class.forName(name).getDeclaredConstructor().newInstance();
            // A missing params object becomes an empty one, so the init calls below never receive
            // null params.
            JSONObject params = item.optJSONObject("params") != null ? item.optJSONObject("params") : new JSONObject();
            // Only the holder types receive this entry; the typed fields below get the plugin and
            // params directly.
            PluginEntry entry = new PluginEntry(plugin, params);
            Log.d("sdk plugin ==================== type:" + item.optString("type") + ", name:" + name);
            // A missing type reads as the empty string and falls to default. The plugin is then
            // created but not kept anywhere.
            switch (item.optString("type")) {
                case "channel":
                    // A later entry of the same type replaces this reference; the same holds for
                    // cloud and cross.
                    channel = (IBChannel) plugin;
                    // If the class is not an IBChannel, the cast throws before the assignment, so
                    // the field keeps its earlier value.
                    channel.init(activity, params);
                    break;
                case "cloud":
                    cloud = (IBCloud) plugin;
                    cloud.init(activity, params);
                    break;
                case "cross":
                    cross = (IBCross) plugin;
                    cross.init(activity, params);
                    break;
                case "analytics":
                    AnalyticsPlugin analytics = (AnalyticsPlugin) plugin;
                    analyticsPlugins.add(analytics);
                    analytics.init(activity, params);
                    break;
                case "gameServices":
                    GameServicesHolder.getInstance().initPlugin(activity, entry);
                    break;
                case "gdpr":
                    GdprHolder.getInstance().initPlugin(activity, entry);
                    break;
                case "share":
                    SharePluginHolder.getInstance().initPlugin(activity, entry);
                    break;
                case "update":
                    UpdateHolder.getInstance().initPlugin(activity, entry);
                    break;
                default:
                    Log.w("sdk plugin type unknown: " + item.optString("type"));
            }
        } catch (Exception e) {
            // A failure is logged and swallowed, so the remaining plugins still load.
            e.printStackTrace();
            Log.e("sdk plugin init failed: " + name + " " + e.getMessage());
        }
        // A plugin counts as kept if it is in the analytics list or is the very object a holder
        // now stores. A failed cast or an unknown type leaves it out of the lifecycle list.
        if (plugin instanceof PluginLifecycle && (analyticsPlugins.contains(plugin)
                || plugin == GameServicesHolder.getInstance().gameServices
                || plugin == GdprHolder.getInstance().gdprPlugin
                || plugin == SharePluginHolder.getInstance().sharePlugin
                || plugin == UpdateHolder.getInstance().updatePlugin)) {
            // The plugin is registered first; onCreate then runs outside the try block above.
            lifecyclePlugins.add((PluginLifecycle) plugin);
            ((PluginLifecycle) plugin).onCreate(activity);
        }
    }

    public void onStart() {
        // Lifecycle plugins get each callback in the order they were loaded.
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onStart();
        }
    }

    public void onRestart() {
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onRestart();
        }
    }

    public void onResume() {
        // The channel is not a lifecycle plugin, so it gets onResume here on its own, ahead of the
        // placements and plugins.
        if (channel != null) {
            channel.onResume();
        }
        for (RewardAd ad : AdPlacementManager.getInstance().ads) {
            ad.onResume();
        }
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onPause();
        }
    }

    public void onNewIntent(Intent intent) {
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onNewIntent(intent);
        }
    }

    public void onStop() {
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        // Teardown runs in this order: placements first, then reward work stops, then the
        // lifecycle plugins.
        for (RewardAd ad : AdPlacementManager.getInstance().ads) {
            ad.onDestroy();
        }
        // This reads the field rather than calling getInstance, so a manager that was never
        // created is not built just to be shut down.
        if (RewardManager.instance != null) {
            RewardManager.instance.shutdown();
        }
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onDestroy();
        }
    }

    public void onBackPressed() {
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every lifecycle plugin sees every result; nothing here filters by requestCode.
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PluginLifecycle plugin : lifecyclePlugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public Map<String, Object> getDefConfig() {
        // Returns the live map, so entries added by callers are seen by every later reader.
        return defConfig;
    }

    public void setReportCountry(Context context, String country) {
        // Stored under REPORT_COUNTRY in the SDK preferences; nothing in this class reads it back.
        StoreUtils.putString(context, "REPORT_COUNTRY", country);
    }

    public String getGaid() {
        return gaid;
    }

    public String getAdNativeInterStyle() {
        return adNativeInterStyle;
    }

    public IBChannel getChannel() {
        return channel;
    }

    public IBCloud getCloud() {
        return cloud;
    }

    public IBCross getCross() {
        return cross;
    }

    public List<AnalyticsPlugin> getAnalyticsPlugins() {
        // Returns the live list, so changes made by callers change who receives
        // EasyPlatform.track.
        return analyticsPlugins;
    }

    public IRewardListener getRewardListener() {
        return rewardListener;
    }

    public void setRewardListener(IRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }
}
