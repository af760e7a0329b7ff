/*
 * Loads remote configuration through Firebase Remote Config and hands it to callers as one
 * JSONObject. init stores optional default JSON and starts a background thread. That thread
 * applies a fetch interval and defaults, then starts fetchAndActivate. Callers of reqCloudConfig
 * are queued in pendingListeners until the fetch succeeds or fails. After that they are answered
 * at once. buildConfigJson chooses, in order, the fetched values, the stored cache, or the merged
 * defaults. It writes a cache after each build from fetched values.
 */
package com.ey.sdk.cloud.firebase;

import android.content.Context;
import android.text.TextUtils;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.listener.ICloudListener;
import com.ey.sdk.base.plugins.cloud.IBCloud;
import com.ey.sdk.base.service.SDKManager;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseCloud extends IBCloud {

    /**
     * Set true by either the success or the failure callback; until then reqCloudConfig queues
     * listeners instead of answering them.
     */
    public boolean fetched = false;
    /**
     * Guards pendingListeners so the queued listeners are answered at most once, whichever
     * callback gets there first.
     */
    public boolean listenersNotified = false;
    public final ArrayList<ICloudListener> pendingListeners = new ArrayList<>();
    /**
     * Raw JSON object text from the init config; loadDefaults lays its keys over the platform
     * default map.
     */
    public String defaultConfigJson = null;
    /**
     * Empty until a successful fetch; while it is empty, loadCache and buildConfigJson fall back
     * to the stored cache or the defaults.
     */
    public Map<String, FirebaseRemoteConfigValue> remoteValues = new HashMap<>();
    public Context context;

    /**
     * Starts from SDKManager's default map and puts each non-empty key of defaultConfigJson into
     * it, so a key present in both takes the JSON value. If the JSON fails to parse, the exception
     * is printed and the map is returned with whatever keys were copied before the failure.
     */
    public final Map<String, Object> loadDefaults() {
        Map<String, Object> defMap = SDKManager.getInstance().getDefConfig();
        try {
            if (TextUtils.isEmpty(defaultConfigJson)) {
                return defMap;
            }
            JSONObject jsonObject = new JSONObject(defaultConfigJson);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!TextUtils.isEmpty(key)) {
                    Object value = jsonObject.get(key);
                    defMap.put(key, value);
                    // An "event_country" default also sets the report country straight away,
                    // before any remote value arrives.
                    if (key.equals("event_country")) {
                        Log.d("firebase cloud default country ================================ " + jsonObject.optString(key));
                        SDKManager.getInstance().setReportCountry(context, jsonObject.optString(key));
                    }
                }
            }
            Log.d("firebase cloud ================================ def:" + defMap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defMap;
    }

    @Override
    public String getCloudConfig(String key) {
        // Returns null for unknown keys, and for every key before the first successful fetch,
        // because remoteValues starts empty.
        FirebaseRemoteConfigValue val = remoteValues.get(key);
        return val != null ? val.asString() : null;
    }

    @Override
    public void init(Context context, JSONObject config) {
        Log.d("firebase cloud ================================ begin");
        if (config.has("firebase_default_config")) {
            defaultConfigJson = config.optString("firebase_default_config");
        }
        // Setup runs off the calling thread, and context is only assigned inside it, so the cache
        // helpers need this thread to have started first.
        new Thread(() -> {
            try {
                this.context = context;
                long start = System.currentTimeMillis();
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
                remoteConfig.setConfigSettingsAsync(configSettings);
                // The fetchAndActivate chain starts right after this call; its success path goes
                // to onFetchComplete and its failure path goes to onFetchFailure.
                remoteConfig.setDefaultsAsync(loadDefaults());
//              远程参数加载
                remoteConfig.fetchAndActivate().addOnCompleteListener(task -> onFetchComplete(start, remoteConfig, task)).addOnFailureListener(this::onFetchFailure);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("firebase cloud ================================ error msg:" + e.getMessage());
            }
        }).start();
    }

    public String loadCache() {
        // Returns the stored string only while no remote values are loaded; after a successful
        // fetch it returns "" even when a cache exists.
        if (remoteValues.isEmpty()) {
            String data = StoreUtils.getString(context, "FIREBASE_REMOTE");
            if (!TextUtils.isEmpty(data)) {
                return data;
            }
        }
        return "";
    }

    @Override
    public void reqCloudConfig(ICloudListener listener) {
        // A listener queued here is answered later by one of the fetch callbacks; after the fetch
        // it is answered at once on the caller's thread.
        if (!fetched) {
            pendingListeners.add(listener);
        } else {
            listener.onResult(buildConfigJson());
        }
    }

    /**
     * Overwrites the single "FIREBASE_REMOTE" entry; buildConfigJson calls this after each build
     * from fetched values.
     */
    public void saveCache(String data) {
        //save data
        StoreUtils.putString(context, "FIREBASE_REMOTE", data);
    }

    public final void onFetchComplete(long start, FirebaseRemoteConfig remoteConfig, Task<Boolean> task) {
        // An unsuccessful task does nothing here; the failure listener covers that path.
        if (task.isSuccessful()) {
            Log.i("firebase cloud ==================================== fetch time:" + (System.currentTimeMillis() - start) / 1000);
            fetched = true;
            Log.d("firebase Config params updated flag: " + task.getResult());
            // remoteValues is replaced before listeners are notified, so buildConfigJson converts
            // the fetched values instead of falling back to cache.
            remoteValues = remoteConfig.getAll();
            if (!listenersNotified) {
                listenersNotified = true;
                for (ICloudListener l : pendingListeners) {
                    JSONObject jsonObject = buildConfigJson();
                    l.onResult(jsonObject);
                }
            }
        }
    }

    public final void onFetchFailure(Exception e) {
//        获取失败后使用cache或者默认数据进行计算
        Log.d("firebase Config params onFailure: " + e.getMessage());
        // From here on, reqCloudConfig answers immediately, using the cache or the defaults,
        // because remoteValues is still empty on this path.
        fetched = true;
        if (!listenersNotified) {
            listenersNotified = true;
            for (ICloudListener l : pendingListeners) {
                JSONObject jsonObject = buildConfigJson();
                l.onResult(jsonObject);
            }
        }
    }

    /**
     * 获取配置参数
     */
    public final JSONObject buildConfigJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Fallback order when nothing is fetched: cached JSON first, then loadDefaults; a
            // cache that fails to parse ends in the outer catch and an empty object is returned.
            if (remoteValues.isEmpty()) {
                String cacheData = loadCache();
                if (!TextUtils.isEmpty(cacheData)) {
                    jsonObject = new JSONObject(cacheData);
                } else {
                    jsonObject = new JSONObject(loadDefaults());
                }
            } else {
                Iterator<String> iterator = remoteValues.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    FirebaseRemoteConfigValue val = remoteValues.get(key);
                    if (val != null) {
                        try {
                            // Values starting with "{" or "[" become nested JSON; a malformed one
                            // such as "{x" throws, is printed and that key is skipped while the
                            // loop goes on. Plain text such as "5" is stored as the string "5",
                            // not a number.
                            if (val.asString().startsWith("{")) {
                                jsonObject.put(key, new JSONObject(val.asString()));
                            } else if (val.asString().startsWith("[")) {
                                jsonObject.put(key, new JSONArray(val.asString()));

                            } else {
                                jsonObject.put(key, val.asString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The cache is rewritten on every build from fetched values, so it holds the last
                // converted set.
                saveCache(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
