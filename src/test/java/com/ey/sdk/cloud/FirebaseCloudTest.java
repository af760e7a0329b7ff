/*
 * Tests the Firebase cloud plugin's config answers after launch. beforeLaunch uses the test name
 * to set up what the launch sees: server values, extra SDK defaults, or a cached remote config.
 * Each test waits until the fetch has settled, then asks through EasyPlatform.reqCloudConfig and
 * checks the JSON that comes back. The cases covered are server strings parsed as JSON where
 * possible, SDK defaults overlaid by the plugin's defaults after a failed fetch, a cache used
 * instead of the defaults, and an early listener that must be answered exactly once.
 */
package com.ey.sdk.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ey.sdk.AppTestBase;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.cloud.firebase.FirebaseCloud;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

public class FirebaseCloudTest extends AppTestBase {

    @Rule
    public TestName test = new TestName();

    @Override
    protected void beforeLaunch() {
        switch (test.getMethodName()) {
            case "serverValuesReachTheListenerAsJson":
                // Four values: plain text, a JSON object, a JSON array and an object string that
                // does not parse.
                FirebaseRemoteConfig.setServerValues(Map.of("title", "hello", "obj", "{\"a\":1}", "arr", "[1,2]", "bad", "{oops"));
                break;
            case "failedFetchGivesSdkDefaultsOverlaidByPluginDefaults":
                // Written into the SDK's default config before the cloud reads it; the 9 is
                // expected to be replaced by the plugin's default of 2.
                SDKManager.getInstance().getDefConfig().put("sdk_only", "x");
                SDKManager.getInstance().getDefConfig().put("num_reward_preload", 9);
                break;
            case "failedFetchGivesTheCacheOverTheDefaults":
                // A cached remote config stored before launch under the key the cloud plugin
                // reads.
                StoreUtils.putString(RuntimeEnvironment.getApplication(), "FIREBASE_REMOTE", "{\"from_cache\":\"yes\"}");
                break;
            default:
        }
    }

    /** Asks the SDK's cloud once it has settled; the answer comes at once. */
    private static JSONObject ask() {
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        EasyPlatform.getInstance().reqCloudConfig(got::add);
        // Exactly one answer, delivered during the call itself, because the fetch has already
        // settled by the time ask runs.
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void serverValuesReachTheListenerAsJson() throws Exception {
        FirebaseCloud cloud = (FirebaseCloud) SDKManager.getInstance().getCloud();
        // The server values arrive asynchronously, so the test waits until the map is filled.
        waitFor(() -> !cloud.remoteValues.isEmpty());

        JSONObject config = ask();
        assertEquals("hello", config.getString("title"));
        assertEquals(1, config.getJSONObject("obj").getInt("a"));
        assertEquals(2, config.getJSONArray("arr").getInt(1));
        // "{oops" fails to parse and its key is dropped entirely, whereas "hello", which is not
        // JSON-like, is kept as a string.
        assertFalse(config.has("bad"));
        assertEquals("hello", cloud.getCloudConfig("title"));
    }

    @Test
    public void failedFetchGivesSdkDefaultsOverlaidByPluginDefaults() throws Exception {
        FirebaseCloud cloud = (FirebaseCloud) SDKManager.getInstance().getCloud();
        waitFor(() -> cloud.fetched);

        JSONObject config = ask();
        assertEquals("x", config.getString("sdk_only"));
        // Example: the SDK default of 9 is overlaid by the plugin default of 2, while sdk_only,
        // which the plugin defaults do not set, keeps "x".
        assertEquals(2, config.getInt("num_reward_preload"));
        assertEquals(100, config.getInt("num_rewardshow_user"));
        assertEquals("US", StoreUtils.getString(activity, "REPORT_COUNTRY"));
        // getCloudConfig gives null for a key that is present only in the defaults.
        assertNull(cloud.getCloudConfig("num_reward_preload"));
    }

    @Test
    public void failedFetchGivesTheCacheOverTheDefaults() throws Exception {
        FirebaseCloud cloud = (FirebaseCloud) SDKManager.getInstance().getCloud();
        waitFor(() -> cloud.fetched);

        JSONObject config = ask();
        assertEquals("yes", config.getString("from_cache"));
        // The cache replaces the defaults as a whole, so a default key such as num_rewardshow_user
        // is absent.
        assertFalse(config.has("num_rewardshow_user"));
    }

    @Test
    public void earlyListenerIsQueuedAndAnsweredOnceLaterOneAtOnce() throws Exception {
        FirebaseCloud first = (FirebaseCloud) SDKManager.getInstance().getCloud();
        waitFor(() -> first.fetched);
        List<JSONObject> early = new CopyOnWriteArrayList<>();
        // The fetch settles on the main thread, so this request comes before it.
        loadPlugin("cloud", FirebaseCloud.class.getName(), new JSONObject());
        FirebaseCloud cloud = (FirebaseCloud) SDKManager.getInstance().getCloud();
        EasyPlatform.getInstance().reqCloudConfig(early::add);
        assertTrue(early.isEmpty());
        // No server: the completion path gets a failed task, the failure path answers the queue.
        waitFor(() -> early.size() == 1);
        assertEquals(100, early.get(0).getInt("num_rewardshow_user"));

        // Either path settling again does not answer it twice.
        cloud.onFetchComplete(0, FirebaseRemoteConfig.getInstance(), Tasks.forResult(true));
        cloud.onFetchFailure(new Exception("again"));
        assertEquals(1, early.size());
        ask();
    }
}
