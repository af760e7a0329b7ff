/*
 * Before each test, the SDK singletons listed below are nulled, the remote-config server values,
 * billing state and API base URL are cleared, and a subclass hook runs before the launch. After
 * each test, the pay channel's scheduler is shut down and the Activity is destroyed unless a test
 * already did that. Subclasses use the protected controller and activity fields, load extra
 * plugins with loadPlugin and wait on asynchronous results with waitFor.
 */
package com.ey.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.ey.sdk.base.plugin.bridge.AdPlacementManager;
import com.ey.sdk.base.plugin.bridge.BackupRewardManager;
import com.ey.sdk.base.plugin.bridge.GameServicesHolder;
import com.ey.sdk.base.plugin.bridge.GdprHolder;
import com.ey.sdk.base.plugin.bridge.PreloadManager;
import com.ey.sdk.base.plugin.bridge.RewardManager;
import com.ey.sdk.base.plugin.bridge.SharePluginHolder;
import com.ey.sdk.base.plugin.bridge.UpdateHolder;
import com.ey.sdk.base.pub.EasyPlatform;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.google.pay.GooglePay;
import com.ey.sdk.google.pay.data.net.ApiHelper;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanmera.draw_line_challenge.MainActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the launcher Activity, which starts the SDK from the shipped config, with the SDK's
 * singletons and the stand-ins' stores reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Kept so tests can drive further lifecycle steps such as pause, resume, newIntent or destroy.
     */
    protected ActivityController<MainActivity> controller;

    protected MainActivity activity;

    @Before
    public void startApp() {
        // Static singletons outlive a single test in the same JVM, so they are cleared here so
        // that the launch does not reuse state left by an earlier test.
        SDKManager.instance = null;
        RewardManager.instance = null;
        AdPlacementManager.instance = null;
        BackupRewardManager.instance = null;
        PreloadManager.instance = null;
        EasyPlatform.instance = null;
        GameServicesHolder.instance = null;
        GdprHolder.instance = null;
        SharePluginHolder.instance = null;
        UpdateHolder.instance = null;
        FirebaseRemoteConfig.instance = null;
        FirebaseRemoteConfig.setServerValues(null);
        BillingClient.reset();
        ApiHelper.baseUrl = null;
        // Runs after the reset but before the Activity exists, so a subclass can seed values the
        // launch reads; FirebaseCloudTest uses it for server values, extra defaults or a cached
        // config.
        beforeLaunch();
        // setup() takes the Activity through create, start, postCreate, resume and visible before
        // returning.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** What a test sets up before the app starts. */
    protected void beforeLaunch() {
    }

    @After
    public void stopApp() {
        // Only a GooglePay channel has this scheduler; shutdownNow interrupts its running tasks so
        // no background work carries into the next test.
        if (SDKManager.getInstance().getChannel() instanceof GooglePay) {
            ((GooglePay) SDKManager.getInstance().getChannel()).scheduler.shutdownNow();
        }
        // Some tests destroy the Activity themselves, so teardown runs only when that has not
        // happened.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Loads one plugin entry as SDKManager does for each entry of its config. */
    protected void loadPlugin(String type, String name, JSONObject params) throws Exception {
        // A new entry object is built for each call but params is put in as given, so tests can
        // check with assertSame that the plugin received that exact object.
        SDKManager.getInstance().loadPlugin(activity, new JSONObject().put("type", type).put("name", name).put("params", params));
    }

    /** Runs the main looper until the condition holds; background threads post to it. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not looper time, because the work being awaited may
        // run on background threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // idle() runs only main-looper tasks that are already due; the short sleep then gives
            // background threads time to post more before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
