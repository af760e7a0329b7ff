/*
 * Tests the reward ad flow on the launched app: preloading the shipped video, granting a reward,
 * and the native backup ad that shows when no video is ready. It also covers choosing between
 * reward ads with bidding off and on, the per-user show cap and its persistence, the preload-count
 * floor, and where a failed load is put back in the queue. Each test starts only after the cloud
 * defaults have reached the native style and the backup has loaded. Rewards granted to the game
 * are collected in order, and time is advanced on the main looper so delays can be checked at
 * exact millisecond boundaries.
 */
package com.ey.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ey.sdk.AppTestBase;
import com.ey.sdk.ad.admob.AdmobRewardAd;
import com.ey.sdk.ad.admob.R;
import com.ey.sdk.base.plugin.bridge.AdPlacementManager;
import com.ey.sdk.base.plugin.bridge.BackupRewardManager;
import com.ey.sdk.base.plugin.bridge.RewardAd;
import com.ey.sdk.base.plugin.bridge.RewardManager;
import com.ey.sdk.base.plugins.ad.cons.AdInstType;
import com.ey.sdk.base.service.SDKManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class RewardAdsTest extends AppTestBase {

    /**
     * Placement names handed to the game's reward listener, in the order they were granted.
     */
    private final List<String> rewards = new ArrayList<>();

    private RewardManager rm;

    private RewardAd backup;

    /** The game's listener is set, the cloud defaults are applied and the backup has loaded. */
    @Before
    public void waitForCloudAndBackup() {
        SDKManager.getInstance().setRewardListener(rewards::add);
        rm = RewardManager.getInstance();
        backup = BackupRewardManager.getInstance().backupAds.get(0);
        waitFor(() -> "5;1;1;0".equals(SDKManager.getInstance().getAdNativeInterStyle()));
        waitFor(backup::isReady);
    }

    /**
     * Moves the main looper's clock forward by ms and runs each task due by then, so a posted
     * delay can be checked on both sides of its boundary.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void rewardedVideoGivesTheGameItsReward() {
        RewardAd video = rm.rewardAds.get(0);
        assertTrue(rm.hasReadyAd());
        assertTrue(rm.preloadStarted);
        // At 1999 ms after launch the video is neither loading nor ready, and one more millisecond
        // makes it ready, so its load is tied to a 2000 ms delay.
        idleFor(1999);
        assertFalse(video.ad.loading || video.isReady());
        idleFor(1);
        assertTrue(video.isReady());
        // Once ready, the video is no longer waiting in the reward queue.
        assertFalse(rm.rewardQueue.contains(video));

        assertTrue(rm.isRewardEnabled());
        rm.showReward("level-3");
        // The grant is checked only after the looper has run the tasks the show posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("level-3"), rewards);
        // A ready video was shown, so the backup never attached a container.
        assertNull(backup.ad.mContainer);
    }

    @Test
    public void nativeAdStandsInAndClosesOnReturnFromAClick() {
        RewardAd video = rm.rewardAds.get(0);
        // This runs before the 2000 ms video load, so no video is ready and the backup native ad
        // is shown in its place.
        rm.showReward("chest");
        // The turned reward preloads the reward ad right away.
        assertTrue(video.ad.loading);
        // mContainer is the view the backup attached to the Activity's content frame; it is null
        // whenever the backup is not on screen.
        ViewGroup container = backup.ad.mContainer;
        assertSame(content(), container.getParent());
        for (int id : new int[] {R.id.native_ad_media, R.id.native_ad_icon, R.id.native_ad_title,
                R.id.native_ad_body, R.id.native_ad_action, R.id.native_ad_rating}) {
            assertEquals(View.VISIBLE, container.findViewById(id).getVisibility());
        }
        View close = container.findViewById(R.id.native_ad_close);
        // With the shipped style, the close button is still hidden at 4000 ms and is visible by
        // 5000 ms.
        idleFor(4000);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, close.getVisibility());

        // A click on the call-to-action alone grants nothing and leaves the ad up; the reward
        // comes when the Activity resumes after the click, and that also detaches and clears the
        // container.
        container.findViewById(R.id.native_ad_action).performClick();
        assertTrue(rewards.isEmpty());
        assertSame(container, backup.ad.mContainer);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(container.getParent());
        assertNull(backup.ad.mContainer);
        assertEquals(List.of("chest"), rewards);
        // A closed backup loads again.
        assertTrue(backup.isReady());
    }

    @Test
    public void styleWithoutFourFieldsFallsBackAndCloseButtonHides() {
        // Three fields instead of four, so the style falls back to other values; the checks below
        // show which.
        SDKManager.getInstance().adNativeInterStyle = "9;0;0";
        rm.showReward("coins");
        ViewGroup container = backup.ad.mContainer;
        View close = container.findViewById(R.id.native_ad_close);
        View media = container.findViewById(R.id.native_ad_media);
        // adSize 0 keeps the 16:9 media; size 1 leaves the close button its own size.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Example: on a screen 1080 px wide, the height is (int)(1080 / 1.7778) = (int)607.5 =
        // 607.
        assertEquals((int) (width / (16 / 9f)), media.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, close.getLayoutParams().width);
        // Delay 3 s.
        idleFor(2000);
        assertEquals(View.INVISIBLE, close.getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Closing by the button grants the reward at once, with no resume needed, unlike the click
        // path.
        close.performClick();
        assertNull(container.getParent());
        assertNull(backup.ad.mContainer);
        assertEquals(List.of("coins"), rewards);
    }

    /**
     * Appends a reward ad whose ready flag and revenue are set by hand, so selection can be tested
     * without loading anything.
     */
    private RewardAd addReward(boolean ready, double revenue) {
        RewardAd ad = new RewardAd(AdInstType.Reward, "admob", "extra", new AdmobRewardAd());
        ad.ad.ready = ready;
        ad.ad.revenue = revenue;
        rm.rewardAds.add(ad);
        return ad;
    }

    @Test
    public void biddingOffTakesListOrderThenTheBackup() {
        RewardAd first = rm.rewardAds.get(0);
        RewardAd second = addReward(true, 0.1);
        addReward(true, 0.9);
        // With bidding off, the first ready ad in list order wins whatever its revenue: the
        // shipped first ad is not ready yet, so the second (0.1) beats the later 0.9.
        assertSame(second, rm.selectRewardAd());
        first.ad.ready = true;
        assertSame(first, rm.selectRewardAd());

        for (RewardAd ad : rm.rewardAds) {
            ad.ad.ready = false;
        }
        // With no reward ad ready the backup is chosen, and with backupEnabled off nothing is.
        assertSame(backup, rm.selectRewardAd());
        AdPlacementManager.getInstance().backupEnabled = false;
        assertNull(rm.selectRewardAd());
    }

    @Test
    public void biddingOnTakesTheHighestRevenueAndTheBackupOnlyIfStrictlyHigher() {
        // With bidding on, only ready ads compete; the shipped first ad has the top revenue of 0.9
        // but is not ready, so it is skipped.
        AdPlacementManager.getInstance().biddingEnabled = true;
        RewardAd first = rm.rewardAds.get(0);
        first.ad.revenue = 0.9;
        addReward(true, 0.1);
        RewardAd best = addReward(true, 0.5);
        addReward(true, 0.5);
        backup.ad.revenue = 0.5;
        // Two ready ads tie at 0.5, and the earlier one is returned; the backup, also at 0.5, does
        // not beat it.
        assertSame(best, rm.selectRewardAd());
        backup.ad.revenue = 0.6;
        // At 0.6 the backup is strictly above the best reward ad's 0.5 and is taken.
        assertSame(backup, rm.selectRewardAd());

        for (RewardAd ad : rm.rewardAds) {
            ad.ad.ready = false;
        }
        backup.ad.revenue = 0;
        // With no reward ad ready, the backup is taken even at revenue 0.
        assertSame(backup, rm.selectRewardAd());
    }

    @Test
    public void rewardCapCountsEveryEnabledShowAndPersists() {
        // Each isRewardEnabled call that returns true counts as a show: with a cap of 3, the first
        // three calls pass and the fourth is refused.
        rm.numRewardShowUser = 3;
        assertTrue(rm.isRewardEnabled());
        assertTrue(rm.isRewardEnabled());
        assertTrue(rm.isRewardEnabled());
        assertFalse(rm.isRewardEnabled());

        // A rebuilt manager still has the three earlier shows, so with a cap of 4 only one more
        // passes; the count is therefore kept outside the instance.
        RewardManager.instance = null;
        RewardManager restarted = RewardManager.getInstance();
        restarted.numRewardShowUser = 4;
        assertTrue(restarted.isRewardEnabled());
        assertFalse(restarted.isRewardEnabled());
    }

    @Test
    public void preloadCountIsClampedToOneAlsoAfterRestart() throws Exception {
        // A requested preload count of 0 is raised to 1, and a rebuilt manager reads back 1, so
        // the clamped value is the one that is kept.
        rm.applyConfig(new JSONObject().put("num_reward_preload", 0), new JSONObject());
        assertEquals(1, rm.getNumRewardPreload());
        RewardManager.instance = null;
        assertEquals(1, RewardManager.getInstance().getNumRewardPreload());
    }

    @Test
    public void failedLoadIsRequeuedAtTheEnd() {
        RewardAd shipped = rm.rewardAds.get(0);
        AdmobRewardAd emptyUnit = new AdmobRewardAd();
        // Built with an empty third argument, this ad is expected to fail its load.
        RewardAd failing = new RewardAd(AdInstType.Reward, "admob", "", emptyUnit);
        emptyUnit.init(activity, failing);
        rm.rewardQueue.addFirst(failing);

        // loadIdleAd takes the head of the queue and starts loading it, so right after the call
        // only the shipped ad is still queued.
        rm.loadIdleAd();
        assertEquals(List.of(shipped), new ArrayList<>(rm.rewardQueue));
        // The failure is handled on the main looper; after it runs, the failed ad sits behind the
        // shipped one rather than at the head, so the shipped ad is tried first next time.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(shipped, failing), new ArrayList<>(rm.rewardQueue));
        assertFalse(emptyUnit.loading || emptyUnit.ready);
    }
}
