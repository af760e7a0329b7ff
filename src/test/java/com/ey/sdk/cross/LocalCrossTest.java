/*
 * Tests the LocalCross plugin through SDKManager in a Robolectric app. Each test loads the plugin
 * with a cross_data array built by entry, then reads the banner list, sends crossAction calls, and
 * checks the per-package weights kept in StoreUtils under "cross.<package>". Listing and clicking
 * both change those stored weights, so each call in a test affects how the next listing sorts.
 * Clicks are checked against a local MockWebServer, the next started activity, and the analytics
 * track calls caught by the proxy from trackEvents.
 */
package com.ey.sdk.cross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ey.sdk.AppTestBase;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.plugin.bridge.AnalyticsPlugin;
import com.ey.sdk.base.plugins.cross.IBCross;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.cloud.firebase.FirebaseCloud;
import com.ey.sdk.cross.local.LocalCross;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

public class LocalCrossTest extends AppTestBase {

    static final String A = "com.game.alpha";
    static final String B = "com.game.beta";

    /** One cross_data entry with a picture for picType and an en/fr description. */
    static JSONObject entry(String pkg, int weight, String picType) throws Exception {
        // game_pic_url is keyed by picture type, so an entry made with "icon" has no banner
        // picture. game_text_desc is keyed by language, and the object under each language comes
        // back whole as game_text.
        return new JSONObject().put("package_name", pkg).put("game_name", "Game " + pkg)
                .put("platform_type", "google").put("game_weight", weight)
                .put("game_pic_url", new JSONObject().put(picType, "http://pics/" + pkg + ".png"))
                .put("game_text_desc", new JSONObject().put("en", new JSONObject().put("t", "en " + pkg))
                        .put("fr", new JSONObject().put("t", "fr " + pkg)));
    }

    IBCross load(JSONObject... entries) throws Exception {
        // Loading again replaces the cross plugin SDKManager holds, so a second call within a test
        // acts as a new start that reads the same stored weights.
        loadPlugin("cross", LocalCross.class.getName(), new JSONObject().put("cross_data", new JSONArray(entries)));
        return SDKManager.getInstance().getCross();
    }

    JSONArray list(int size) throws Exception {
        // getCrossList returns a JSON array string whose length is capped by size, and each call
        // lowers the stored weight of every entry it returns.
        return new JSONArray(SDKManager.getInstance().getCross().getCrossList("banner", size));
    }

    int stored(String pkg) {
        return StoreUtils.getInt(activity, "cross." + pkg, -1);
    }

    /** Records the events that reach the analytics plugins. */
    List<Object[]> trackEvents() {
        List<Object[]> events = new ArrayList<>();
        // A dynamic proxy acts as one more analytics plugin: it keeps the argument array of each
        // track call and answers every call, track included, with null.
        SDKManager.getInstance().analyticsPlugins.add((AnalyticsPlugin) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] {AnalyticsPlugin.class}, (p, m, args) -> {
                    if (m.getName().equals("track")) {
                        events.add(args);
                    }
                    return null;
                }));
        return events;
    }

    @Test
    @Config(qualifiers = "fr")
    public void listGivesEntriesWithPictureSortedByWeightAndRotates() throws Exception {
        // Beta loses its French text so the English fallback can be checked on the second listing,
        // while the fr qualifier makes French the device language.
        JSONObject beta = entry(B, 96, "banner");
        beta.getJSONObject("game_text_desc").remove("fr");
        load(entry(A, 100, "banner"), beta, entry("com.game.icon", 500, "icon"));

        // Asking for one entry gives the heaviest banner entry, alpha at 100, shown with its
        // weight before lowering while the store already holds 95.
        JSONArray first = list(1);
        assertEquals(1, first.length());
        JSONObject a = first.getJSONObject(0);
        assertEquals("banner", a.getString("game_type"));
        assertEquals("Game " + A, a.getString("game_name"));
        assertEquals(A, a.getString("game_package"));
        assertEquals("http://pics/" + A + ".png", a.getString("game_pic"));
        assertEquals("fr " + A, a.getJSONObject("game_text").getString("t"));
        assertEquals(0, a.getInt("game_install"));
        assertEquals(100, a.getInt("game_weight"));
        assertEquals(95, stored(A));

        // The icon-only entry is left out; beta (96) now comes before alpha (95), in English.
        JSONArray second = list(5);
        assertEquals(2, second.length());
        assertEquals(B, second.getJSONObject(0).getString("game_package"));
        assertEquals(96, second.getJSONObject(0).getInt("game_weight"));
        assertEquals("en " + B, second.getJSONObject(0).getJSONObject("game_text").getString("t"));
        assertEquals(A, second.getJSONObject(1).getString("game_package"));
        assertEquals(95, second.getJSONObject(1).getInt("game_weight"));
        // Beta, listed for the first time, is stored lowered from 96 to 91.
        assertEquals(91, stored(B));
    }

    @Test
    public void clickReportsLowersWeightAndOpensMarket() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // The tracking URL ends in '?' and the click appends its query parameters to it; the
            // port is the free one the server picked.
            IBCross cross = load(entry(A, 100, "banner")
                    .put("click_tracking_url", "http://127.0.0.1:" + server.getPort() + "/click?"));
            List<Object[]> events = trackEvents();
            // The click report carries the advertising ID as tenjin_parameter_0, so the test first
            // waits until SDKManager has one.
            waitFor(() -> !SDKManager.getInstance().getGaid().isEmpty());

            cross.crossAction("click", A, "banner", "home");

            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            HttpUrl url = request.getRequestUrl();
            assertEquals("/click", url.encodedPath());
            assertEquals(SDKManager.getInstance().getGaid(), url.queryParameter("tenjin_parameter_0"));
            assertEquals(activity.getPackageName() + ".banner", url.queryParameter("site_id"));
            // A click with no listing before it lowers the stored weight from 100 to 85, further
            // than a listing's 100 to 95.
            assertEquals(85, stored(A));
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals("market://details?id=" + A, market.getDataString());
            assertEquals("com.android.vending", market.getPackage());
            assertEquals(1, events.size());
            // track receives the number 10, the event name and a JSON object describing the
            // action; cross_sence is the key as the plugin writes it.
            assertEquals(10, events.get(0)[0]);
            assertEquals("cross_event", events.get(0)[1]);
            JSONObject data = (JSONObject) events.get(0)[2];
            assertEquals("click", data.getString("cross_action"));
            assertEquals(A, data.getString("cross_package"));
            assertEquals("banner", data.getString("cross_type"));
            assertEquals("home", data.getString("cross_sence"));
        }
    }

    @Test
    public void unknownPackageAndEntriesWithoutPackageOrPictureAreIgnored() throws Exception {
        // At weight 1000 these two would lead the list if kept, so a one-entry list shows both
        // were dropped.
        JSONObject noPackage = entry(B, 1000, "banner");
        noPackage.remove("package_name");
        JSONObject noPicture = entry("com.game.gamma", 1000, "banner");
        noPicture.remove("game_pic_url");
        IBCross cross = load(entry(A, 100, "banner"), noPackage, noPicture);
        List<Object[]> events = trackEvents();

        // Actions naming a package that was not loaded must have no effect: no store page, no
        // analytics event, no stored weight.
        cross.crossAction("click", "com.game.unknown", "banner", "home");
        cross.crossAction("show", "com.game.unknown", "banner", "home");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(events.isEmpty());
        assertEquals(-1, stored("com.game.unknown"));
        assertEquals(-1, stored(A));
        JSONArray listed = list(5);
        assertEquals(1, listed.length());
        assertEquals(A, listed.getJSONObject(0).getString("game_package"));
    }

    @Test
    public void cloudEntriesReplaceOwnAndStoredWeightCarriesOver() throws Exception {
        String cloudData = new JSONArray().put(entry(A, 100, "banner")).toString();
        // Remote values for the Firebase cloud plugin; waiting for fetched makes the cloud data
        // available before the cross plugin loads.
        FirebaseRemoteConfig.setServerValues(Map.of("cross_data", cloudData));
        loadPlugin("cloud", FirebaseCloud.class.getName(), new JSONObject());
        waitFor(() -> ((FirebaseCloud) SDKManager.getInstance().getCloud()).fetched);
        load(entry(A, 10, "banner"), entry(B, 50, "banner"));
        assertEquals(cloudData, StoreUtils.getString(activity, "cross_data"));
        // Alpha comes back with the cloud's weight 100, not the own entry's 10.
        assertEquals(100, list(5).getJSONObject(0).getInt("game_weight"));

        // The next parse (a new start) keeps the lowered weights.
        load(entry(A, 10, "banner"), entry(B, 50, "banner"));
        JSONArray listed = list(5);
        assertEquals(A, listed.getJSONObject(0).getString("game_package"));
        // The 95 and 47 stored by the first listing win over the entries' weights of 10 and 50.
        assertEquals(95, listed.getJSONObject(0).getInt("game_weight"));
        assertEquals(47, listed.getJSONObject(1).getInt("game_weight"));
    }

    @Test
    public void installedAppComesFirstOnceThenSortsByWeight() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = B;
        shadowOf(activity.getPackageManager()).installPackage(installed);
        load(entry(A, 100, "banner"), entry(B, 50, "banner"));

        // Installed beta leads the first listing with game_install 1 and a shown weight of 1000,
        // despite its entry weight of 50, and a cross.install flag is stored for it.
        JSONObject first = list(5).getJSONObject(0);
        assertEquals(B, first.getString("game_package"));
        assertEquals(1, first.getInt("game_install"));
        assertEquals(1000, first.getInt("game_weight"));
        assertTrue(StoreUtils.getBoolean(activity, "cross.install." + B, false));

        // Once flagged, beta no longer leads: alpha comes first, and beta shows 42, below its
        // entry weight of 50, while still marked installed.
        JSONArray second = list(5);
        assertEquals(A, second.getJSONObject(0).getString("game_package"));
        assertEquals(B, second.getJSONObject(1).getString("game_package"));
        assertEquals(42, second.getJSONObject(1).getInt("game_weight"));
        assertEquals(1, second.getJSONObject(1).getInt("game_install"));
    }
}
