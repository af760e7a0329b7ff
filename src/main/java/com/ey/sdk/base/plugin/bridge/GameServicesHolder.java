/*
 * Holds the single game services plugin and forwards the app's calls to it. initPlugin must run
 * first: it accepts the plugin from a PluginEntry only if it implements GameServicesPlugin, then
 * passes the entry's params to init. Until a plugin is stored, every wrapper method returns
 * without doing anything. After that, each wrapper forwards its arguments unchanged. The wrappers
 * do not catch exceptions, so failures inside the plugin reach the caller.
 */
package com.ey.sdk.base.plugin.bridge;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;

public class GameServicesHolder {

    /**
     * Lazily created singleton. It is volatile so the double-checked creation in getInstance
     * publishes a fully built object to other threads.
     */
    public volatile static GameServicesHolder instance;

    /**
     * Null until initPlugin accepts a plugin; every wrapper checks it before calling.
     */
    public GameServicesPlugin gameServices;

    public GameServicesHolder() {

    }

    /**
     * Double-checked locking: the unlocked null test keeps later calls cheap, and the second test
     * inside the lock stops two threads from both creating an instance.
     */
    public static GameServicesHolder getInstance() {
        if (instance == null) {
            synchronized (GameServicesHolder.class) {
                if (instance == null) {
                    instance = new GameServicesHolder();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 Plugin 类
     *
     * @param context 上下文
     */
    public void initPlugin(Context context, PluginEntry pluginEntry) {
        // A plugin of the wrong type is logged and ignored, and any plugin stored earlier stays in
        // place.
        if (!(pluginEntry.getPlugin() instanceof GameServicesPlugin)) {
            Log.w("plugin is not implement snapshot");
            return;
        }
        try {
            // The field is assigned before init runs, so if init throws, the plugin stays stored
            // and later wrapper calls still reach it.
            gameServices = (GameServicesPlugin) pluginEntry.getPlugin();
            gameServices.init(context, pluginEntry.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("snapshot initPlugin error: " + e.getMessage());
        }

    }

    public void loginGooglePlayGame() {
        if (null == this.gameServices) {
            return;
        }
        gameServices.loginGooglePlayGame();
    }

    public void showAchievements() {
        if (null == this.gameServices) {
            return;
        }
        gameServices.showAchievements();
    }

    public void showLeaderboard(String leaderboardId) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.showLeaderboard(leaderboardId);
    }

    public void loadSnapshot() {
        if (null == this.gameServices) {
            return;
        }
        gameServices.loadSnapshot();
    }

    public void saveSnapshot(String data) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.saveSnapshot(data);
    }

    public void submitScore(String classicLeaderboardId, String score) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.submitScore(classicLeaderboardId, score);
    }

    public void unlockAchievement(String achievementId) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.unlockAchievement(achievementId);
    }

    public void incrementAchievement(String achievementId,
                                     int numSteps) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.incrementAchievement(achievementId, numSteps);
    }

    public void incrementActiveEvent(String eventId, int incrementNum) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.incrementActiveEvent(eventId, incrementNum);
    }

    /**
     * Forwards to loadCurrentPlayerLeaderboardScore under a different method name; the arguments
     * pass through untouched.
     */
    public void loadLeaderboardScore(String classicLeaderboardId,
                                     int timeSpan,
                                     int leaderboardCollection) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.loadCurrentPlayerLeaderboardScore(classicLeaderboardId, timeSpan, leaderboardCollection);
    }

    /**
     * maxResults and forceReload are passed straight through; the holder adds no limits or caching
     * of its own.
     */
    public void loadTopScores(String classicLeaderboardId,
                              int timeSpan,
                              int leaderboardCollection,
                              int maxResults,
                              boolean forceReload) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.loadTopScores(classicLeaderboardId, timeSpan, leaderboardCollection, maxResults, forceReload);
    }

    public void loadActiveEvents(String eventId) {
        if (null == this.gameServices) {
            return;
        }
        gameServices.loadActiveEvents(eventId);
    }

}
