/*
 * Checks how the SDK's holders pass calls to plugins loaded from config entries: game services,
 * GDPR, share, update and analytics. Each test plugin extends Recorder, which keeps the context
 * and params from init and logs, as strings, the calls routed through call() and each Activity
 * callback. It throws from init or from those calls when its params ask for that. Tests load
 * plugins with loadPlugin, drive the holders or the Activity, and compare the logs. The cases
 * covered are calls made before any plugin is set, plugins of the wrong type, plugins whose init
 * throws, and plugins whose calls throw.
 */
package com.ey.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ey.sdk.AppTestBase;
import com.ey.sdk.base.plugin.bridge.AnalyticsPlugin;
import com.ey.sdk.base.plugin.bridge.GameServicesHolder;
import com.ey.sdk.base.plugin.bridge.GameServicesPlugin;
import com.ey.sdk.base.plugin.bridge.GdprHolder;
import com.ey.sdk.base.plugin.bridge.GdprPlugin;
import com.ey.sdk.base.plugin.bridge.PluginLifecycle;
import com.ey.sdk.base.plugin.bridge.SharePlugin;
import com.ey.sdk.base.plugin.bridge.SharePluginHolder;
import com.ey.sdk.base.plugin.bridge.UpdateHolder;
import com.ey.sdk.base.plugin.bridge.UpdatePlugin;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.cross.local.LocalCross;
import com.ey.sdk.google.pay.GooglePay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PluginBridgeTest extends AppTestBase {

    /** Keeps its init arguments, records calls; params "initThrows", "fail" make them throw. */
    public abstract static class Recorder implements PluginLifecycle {
        /**
         * Context and params are stored before the initThrows check, so a plugin whose init throws
         * still has both.
         */
        public Context context;
        public JSONObject params;
        public final List<String> calls = new ArrayList<>();

        @Override
        public void init(Context context, JSONObject params) {
            this.context = context;
            this.params = params;
            if (params.optBoolean("initThrows")) {
                throw new IllegalStateException("init");
            }
        }

        /**
         * The call is logged before the fail check, so a failing call still appears in calls, and
         * the exception message is the same logged string.
         */
        protected void call(Object... parts) {
            // Example: call("top", "lb1", 1, 0, 25, true) logs "top lb1 1 0 25 true".
            String what = TextUtils.join(" ", parts);
            calls.add(what);
            if (params.optBoolean("fail")) {
                throw new IllegalStateException(what);
            }
        }

        /**
         * created is the Activity given to onCreate; lifecycle logs each callback by a short name,
         * followed by its arguments where it has any.
         */
        public Activity created;
        public final List<String> lifecycle = new ArrayList<>();

        @Override public void onCreate(Activity activity) { created = activity; lifecycle.add("create"); }
        @Override public void onStart() { lifecycle.add("start"); }
        @Override public void onRestart() { lifecycle.add("restart"); }
        @Override public void onResume() { lifecycle.add("resume"); }
        @Override public void onPause() { lifecycle.add("pause"); }
        @Override public void onNewIntent(Intent intent) { lifecycle.add("intent " + intent.getAction()); }
        @Override public void onStop() { lifecycle.add("stop"); }
        @Override public void onDestroy() { lifecycle.add("destroy"); }
        @Override public void onBackPressed() { lifecycle.add("back"); }
        /**
         * Example: request 7 with RESULT_OK (-1) and an Intent whose action is "picked" is logged
         * as "result 7 -1 picked".
         */
        @Override public void onActivityResult(int request, int result, Intent data) {
            lifecycle.add("result " + request + " " + result + " " + data.getAction());
        }
        @Override public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
            // Only the first permission and the first result are logged.
            lifecycle.add("permissions " + request + " " + permissions[0] + " " + results[0]);
        }
    }

    /**
     * Each method logs its name and arguments, so the order and values that reach the plugin can
     * be compared as strings.
     */
    public static class Games extends Recorder implements GameServicesPlugin {
        @Override public void loginGooglePlayGame() { call("login"); }
        @Override public void showAchievements() { call("achievements"); }
        @Override public void showLeaderboard(String id) { call("leaderboard", id); }
        @Override public void loadSnapshot() { call("loadSnapshot"); }
        @Override public void saveSnapshot(String data) { call("saveSnapshot", data); }
        @Override public void submitScore(String id, String score) { call("score", id, score); }
        @Override public void unlockAchievement(String id) { call("unlock", id); }
        @Override public void incrementAchievement(String id, int steps) { call("increment", id, steps); }
        @Override public void incrementActiveEvent(String id, int n) { call("event", id, n); }
        @Override public void loadCurrentPlayerLeaderboardScore(String id, int t, int c) { call("player", id, t, c); }
        @Override public void loadTopScores(String id, int t, int c, int max, boolean re) { call("top", id, t, c, max, re); }
        @Override public void loadActiveEvents(String id) { call("events", id); }
    }

    public static class Gdpr extends Recorder implements GdprPlugin {
        /**
         * Logs the question and then answers with the "eu" param, false when that param is absent;
         * with "fail" set it throws after logging, so no answer is returned.
         */
        @Override public boolean isEURegion() { call("isEU"); return params.optBoolean("eu"); }
        @Override public void showPrivacyOption() { call("privacy"); }
    }

    public static class Share extends Recorder implements SharePlugin {
        @Override public void shareMessage(String data) { call("share", data); }
    }

    public static class Update extends Recorder implements UpdatePlugin {
        /**
         * Answers with the "info" param, or an empty string when that param is absent.
         */
        @Override public String getUpdateInfo() { call("info"); return params.optString("info"); }
        @Override public void startUpdate() { call("start"); }
    }

    /**
     * Keeps each tracked data object so tests can check it by identity; the other analytics calls
     * log nothing.
     */
    public static class Analytics extends Recorder implements AnalyticsPlugin {
        public final List<JSONObject> data = new ArrayList<>();
        @Override public void setSuperProperties(JSONObject data) {}
        /**
         * The data is stored before call(), so it is kept even when the call throws.
         */
        @Override public void track(int act, String key, JSONObject d) { data.add(d); call("track", act, key); }
        @Override public void trackUserAdd(String key, int data) {}
        @Override public void trackUserSet(String key) {}
    }

    /**
     * The plugin must have received the launched Activity as its context and the very params
     * object that the entry was built with.
     */
    private void assertInit(Object plugin, JSONObject params) {
        assertSame(activity, ((Recorder) plugin).context);
        assertSame(params, ((Recorder) plugin).params);
    }

    @Test
    public void gameServicesForwardEveryCallOnceLoaded() throws Exception {
        GameServicesHolder holder = GameServicesHolder.getInstance();
        // The same twelve calls run once before any plugin is loaded and once after, so the log
        // shows only the calls made after loading.
        Runnable game = () -> {
            holder.loginGooglePlayGame();
            holder.showAchievements();
            holder.showLeaderboard("lb1");
            holder.loadSnapshot();
            holder.saveSnapshot("s1");
            holder.submitScore("lb1", "900");
            holder.unlockAchievement("ach1");
            holder.incrementAchievement("ach2", 3);
            holder.incrementActiveEvent("ev1", 5);
            holder.loadLeaderboardScore("lb1", 2, 1);
            holder.loadTopScores("lb1", 1, 0, 25, true);
            holder.loadActiveEvents("ev1");
        };
        // With no plugin set, the holder must accept every call without throwing.
        game.run(); // none set
        JSONObject params = new JSONObject().put("appId", "games-1");
        loadPlugin("gameServices", Games.class.getName(), params);
        // The loader creates the plugin from its class name, so the instance is read back from the
        // holder.
        Games games = (Games) holder.gameServices;
        assertInit(games, params);
        game.run();
        // loadLeaderboardScore on the holder reaches the plugin as
        // loadCurrentPlayerLeaderboardScore and is logged as "player lb1 2 1".
        assertEquals(asList("login", "achievements", "leaderboard lb1", "loadSnapshot",
                "saveSnapshot s1", "score lb1 900", "unlock ach1", "increment ach2 3", "event ev1 5",
                "player lb1 2 1", "top lb1 1 0 25 true", "events ev1"), games.calls);
    }

    @Test
    public void gdprAnswersThePluginsRegionAndShowsItsOption() throws Exception {
        GdprHolder gdpr = GdprHolder.getInstance();
        // With no GDPR plugin, the holder answers false and showPrivacyOption does not throw.
        assertFalse(gdpr.isEURegion());
        gdpr.showPrivacyOption();
        JSONObject params = new JSONObject().put("eu", true);
        loadPlugin("gdpr", Gdpr.class.getName(), params);
        Gdpr plugin = (Gdpr) gdpr.gdprPlugin;
        assertInit(plugin, params);
        assertTrue(gdpr.isEURegion());
        gdpr.showPrivacyOption();
        // Only the two calls made after loading are logged; the earlier pair had no plugin to
        // reach.
        assertEquals(asList("isEU", "privacy"), plugin.calls);
    }

    @Test
    public void shareHandsTheContentToThePlugin() throws Exception {
        SharePluginHolder share = SharePluginHolder.getInstance();
        // Sent before loading, so "lost" never reaches the plugin.
        share.sendShare("lost");
        JSONObject params = new JSONObject().put("channel", "chat");
        loadPlugin("share", Share.class.getName(), params);
        Share plugin = (Share) share.sharePlugin;
        assertInit(plugin, params);
        share.sendShare("scored 900");
        assertEquals(asList("share scored 900"), plugin.calls);
    }

    @Test
    public void updateGivesThePluginsInfoAndStartsIt() throws Exception {
        UpdateHolder update = UpdateHolder.getInstance();
        // With no update plugin, the holder answers an empty string and startUpdate does nothing
        // that throws.
        assertEquals("", update.getUpdateInfo());
        update.startUpdate();
        JSONObject params = new JSONObject().put("info", "version 2.0");
        loadPlugin("update", Update.class.getName(), params);
        Update plugin = (Update) update.updatePlugin;
        assertInit(plugin, params);
        assertEquals("version 2.0", update.getUpdateInfo());
        update.startUpdate();
        assertEquals(asList("info", "start"), plugin.calls);
    }

    @Test
    public void trackReachesEveryAnalyticsPluginAlsoFromCross() throws Exception {
        JSONObject first = new JSONObject().put("appKey", "a1");
        JSONObject second = new JSONObject().put("appKey", "a2");
        // Two analytics plugins of the same class are both kept, in load order, each with its own
        // params.
        loadPlugin("analytics", Analytics.class.getName(), first);
        loadPlugin("analytics", Analytics.class.getName(), second);
        List<AnalyticsPlugin> loaded = SDKManager.getInstance().getAnalyticsPlugins();
        assertEquals(2, loaded.size());
        assertInit(loaded.get(0), first);
        assertInit(loaded.get(1), second);

        JSONObject data = new JSONObject().put("level", 4);
        // A track call through EasyPlatform reaches each loaded analytics plugin with the same
        // data object.
        EasyPlatform.getInstance().track(7, "level_done", data);
        JSONArray crossData = new JSONArray()
                .put(new JSONObject().put("package_name", "com.example.other").put("game_weight", 100));
        // A local cross plugin with one target; its crossAction is expected to become a track call
        // with act 10 and key cross_event on each analytics plugin.
        loadPlugin("cross", LocalCross.class.getName(), new JSONObject().put("cross_data", crossData));
        SDKManager.getInstance().getCross().crossAction("show", "com.example.other", "banner", "home");

        // The data is compared as a string, so the keys here must be put in the same order that
        // the cross plugin puts them.
        String crossEvent = new JSONObject().put("cross_action", "show").put("cross_package", "com.example.other")
                .put("cross_type", "banner").put("cross_sence", "home").toString();
        for (AnalyticsPlugin plugin : loaded) {
            Analytics analytics = (Analytics) plugin;
            assertEquals(asList("track 7 level_done", "track 10 cross_event"), analytics.calls);
            assertSame(data, analytics.data.get(0));
            assertEquals(crossEvent, analytics.data.get(1).toString());
        }
    }

    @Test
    public void loadedPluginsGetTheActivityCallbacks() throws Exception {
        // Both plugins load after the Activity was created, yet each is expected to get onCreate
        // with the current Activity as its first callback.
        loadPlugin("gdpr", Gdpr.class.getName(), new JSONObject());
        loadPlugin("analytics", Analytics.class.getName(), new JSONObject());
        Intent request = new Intent("pick");
        // The result comes back through the shadow Activity, so it passes through the Activity's
        // onActivityResult to the plugins.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
        activity.onRequestPermissionsResult(3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        controller.newIntent(new Intent("open"));
        // stop then restart then resume makes Android call onRestart, onStart and onResume, so the
        // log reads restart before start.
        controller.pause().stop().restart().resume();
        activity.onBackPressed();
        controller.pause().stop().destroy();

        // No start or resume follows create here, because the Activity had already resumed before
        // the plugins were loaded.
        List<String> expected = asList("create", "result 7 -1 picked", "permissions 3 android.permission.CAMERA 0",
                "intent open", "pause", "stop", "restart", "start", "resume", "back",
                "pause", "stop", "destroy");
        // Both a holder's plugin and an analytics plugin must have received the same sequence.
        for (Object plugin : asList(GdprHolder.getInstance().gdprPlugin, SDKManager.getInstance().getAnalyticsPlugins().get(0))) {
            assertSame(activity, ((Recorder) plugin).created);
            assertEquals(expected, ((Recorder) plugin).lifecycle);
        }
    }

    @Test
    public void pluginOfTheWrongTypeLeavesTheHolderAsItWas() throws Exception {
        JSONObject params = new JSONObject();
        String[] types = {"gameServices", "gdpr", "share", "update"};
        Class<?>[] right = {Games.class, Gdpr.class, Share.class, Update.class};
        // Each holder first gets a plugin of the right type, and the results are saved in before.
        for (int i = 0; i < 4; i++) {
            loadPlugin(types[i], right[i].getName(), params);
        }
        Object[] before = {GameServicesHolder.getInstance().gameServices, GdprHolder.getInstance().gdprPlugin,
                SharePluginHolder.getInstance().sharePlugin, UpdateHolder.getInstance().updatePlugin};
        for (int i = 0; i < 4; i++) {
            // Each type is then given the class meant for the next type, e.g. gameServices gets
            // Gdpr and update wraps round to Games.
            loadPlugin(types[i], right[(i + 1) % 4].getName(), params);
        }
        // An analytics entry naming a share class and a channel entry naming a GDPR class are
        // refused in the same way: no analytics plugin is added and the channel stays GooglePay.
        loadPlugin("analytics", Share.class.getName(), params);
        loadPlugin("channel", Gdpr.class.getName(), params);

        assertSame(before[0], GameServicesHolder.getInstance().gameServices);
        assertSame(before[1], GdprHolder.getInstance().gdprPlugin);
        assertSame(before[2], SharePluginHolder.getInstance().sharePlugin);
        assertSame(before[3], UpdateHolder.getInstance().updatePlugin);
        assertTrue(SDKManager.getInstance().getAnalyticsPlugins().isEmpty());
        assertTrue(SDKManager.getInstance().getChannel() instanceof GooglePay);
        // Only the four right-type plugins were registered for lifecycle callbacks, in load order;
        // the refused ones were not added.
        assertEquals(asList(before), SDKManager.getInstance().lifecyclePlugins);
    }

    @Test
    public void pluginWhoseInitThrowsIsStillUsed() throws Exception {
        // One params object drives all five plugins: each init throws after storing its arguments,
        // and "eu" and "info" give the answers checked below.
        JSONObject params = new JSONObject().put("initThrows", true).put("eu", true).put("info", "v2");
        loadPlugin("gameServices", Games.class.getName(), params);
        loadPlugin("gdpr", Gdpr.class.getName(), params);
        loadPlugin("share", Share.class.getName(), params);
        loadPlugin("update", Update.class.getName(), params);
        loadPlugin("analytics", Analytics.class.getName(), params);

        GameServicesHolder games = GameServicesHolder.getInstance();
        games.loginGooglePlayGame();
        assertTrue(GdprHolder.getInstance().isEURegion());
        SharePluginHolder share = SharePluginHolder.getInstance();
        share.sendShare("hi");
        assertEquals("v2", UpdateHolder.getInstance().getUpdateInfo());
        EasyPlatform.getInstance().track(1, "start", new JSONObject());

        // Each plugin whose init threw still takes calls.
        assertEquals(asList("login"), ((Games) games.gameServices).calls);
        assertEquals(asList("share hi"), ((Share) share.sharePlugin).calls);
        assertEquals(asList("track 1 start"), ((Recorder) SDKManager.getInstance().getAnalyticsPlugins().get(0)).calls);
        // Each plugin whose init threw is also still registered for lifecycle callbacks and got
        // onCreate; no other callbacks were driven, so create is the only entry.
        assertEquals(asList("create"), ((Recorder) games.gameServices).lifecycle);
        assertEquals(asList("create"), ((Recorder) SDKManager.getInstance().getAnalyticsPlugins().get(0)).lifecycle);
    }

    @Test
    public void failingGdprAnswersFalseAndFailingCallsAreOnlyLogged() throws Exception {
        // With "fail" set, each call throws after logging. The exceptions do not reach the caller,
        // and GDPR answers false even though "eu" is true.
        JSONObject params = new JSONObject().put("fail", true).put("eu", true);
        loadPlugin("gdpr", Gdpr.class.getName(), params);
        loadPlugin("share", Share.class.getName(), params);
        GdprHolder gdpr = GdprHolder.getInstance();
        assertFalse(gdpr.isEURegion());
        gdpr.showPrivacyOption();
        SharePluginHolder.getInstance().sendShare("hi");

        // The calls did reach the plugins before throwing, which the logs show.
        assertEquals(asList("isEU", "privacy"), ((Gdpr) gdpr.gdprPlugin).calls);
        assertEquals(asList("share hi"), ((Share) SharePluginHolder.getInstance().sharePlugin).calls);
    }
}
