/*
 * Launches the app and checks that the SDK it builds from the shipped config has the expected
 * pieces. These are the pay channel, the cloud and cross plugins, and the reward and backup ad
 * managers, each of the expected type and bound to the launched Activity. The test then runs the
 * main looper until the backup reward ad has loaded and the cloud defaults have reached the native
 * style, because both arrive asynchronously.
 */
package com.ey.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ey.sdk.ad.admob.AdmobNativeAd;
import com.ey.sdk.ad.admob.AdmobRewardAd;
import com.ey.sdk.base.plugin.bridge.AdPlacementManager;
import com.ey.sdk.base.plugin.bridge.BackupRewardManager;
import com.ey.sdk.base.plugin.bridge.RewardAd;
import com.ey.sdk.base.plugin.bridge.RewardManager;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.cloud.firebase.FirebaseCloud;
import com.ey.sdk.cross.local.LocalCross;
import com.ey.sdk.google.pay.GooglePay;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherStartsTheSdkFromTheShippedConfig() {
        SDKManager sdk = SDKManager.getInstance();
        assertSame(activity, sdk.getMainActivity());

        GooglePay pay = (GooglePay) sdk.getChannel();
        assertSame(activity, pay.activity);
        // The shipped config is expected to define exactly two products for the pay channel.
        assertEquals(2, pay.productConfigMap.size());
        assertNotNull(pay.credentialManager);
        FirebaseCloud cloud = (FirebaseCloud) sdk.getCloud();
        assertNotNull(cloud.defaultConfigJson);
        LocalCross cross = (LocalCross) sdk.getCross();
        assertSame(activity, cross.context);

        // Two placements are expected, and index 0 of the reward and backup lists is read
        // directly, so each list must be non-empty or the test fails with an exception rather than
        // an assertion.
        assertEquals(2, AdPlacementManager.getInstance().ads.size());
        RewardAd reward = RewardManager.getInstance().rewardAds.get(0);
        assertEquals(AdInstType.Reward, reward.getType());
        assertTrue(reward.ad instanceof AdmobRewardAd);
        RewardAd backup = BackupRewardManager.getInstance().backupAds.get(0);
        assertTrue(backup.ad instanceof AdmobNativeAd);
        // The backup finishes loading through main-looper tasks, so waitFor idles the looper
        // instead of asserting at once.
        waitFor(backup::isReady);

        // The cloud defaults of the shipped config reach the reward control and the native style.
        waitFor(() -> "5;1;1;0".equals(sdk.getAdNativeInterStyle()));
        // The reward show cap is expected to come from the same cloud defaults that set the style
        // above.
        assertEquals(100, RewardManager.getInstance().numRewardShowUser);
    }
}
