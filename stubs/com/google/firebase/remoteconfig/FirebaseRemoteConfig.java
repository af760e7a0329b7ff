// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): no server; a test sets
// the server's values with setServerValues, and with none set every fetch fails.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Holds defaults and activated values; {@link #getAll()} gives the defaults overlaid by the activated values. */
public class FirebaseRemoteConfig {

    /** The singleton; a test may set it to null to start over. */
    public static FirebaseRemoteConfig instance;

    /** The server's values, or null when there is no server. */
    private static Map<String, String> serverValues;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Test-only: the values the server holds; null (the default) means there is no server. */
    public static synchronized void setServerValues(Map<String, String> values) {
        serverValues = values == null ? null : new HashMap<>(values);
    }

    /** Accepts the settings; the stand-in does not throttle fetches. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the given map. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    /**
     * Fetches the server's values and activates them. The result is true when the activated
     * values changed. Fails with a {@link FirebaseRemoteConfigException} when there is no server.
     */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched;
        synchronized (FirebaseRemoteConfig.class) {
            if (serverValues == null) {
                return Tasks.forException(
                        new FirebaseRemoteConfigException("Fetch failed: no Remote Config server is reachable"));
            }
            fetched = new HashMap<>(serverValues);
        }
        synchronized (this) {
            boolean changed = !activated.equals(fetched);
            activated.clear();
            activated.putAll(fetched);
            return Tasks.forResult(changed);
        }
    }

    /** The defaults (as String.valueOf) overlaid by the activated values. */
    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, Object> e : defaults.entrySet()) {
            all.put(e.getKey(), new FirebaseRemoteConfigValue(String.valueOf(e.getValue())));
        }
        for (Map.Entry<String, String> e : activated.entrySet()) {
            all.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
        }
        return all;
    }
}
