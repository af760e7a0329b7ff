/*
 * Contract for a game services plugin: sign-in, achievements, leaderboards, events and saved
 * snapshots. GameServicesHolder forwards each call one to one. Every method returns void, so any
 * loaded data or result has to reach the app through the implementation's own channels.
 */
package com.ey.sdk.base.plugin.bridge;

public interface GameServicesPlugin extends PluginLifecycle {

    void loginGooglePlayGame();

    void showAchievements();

    void showLeaderboard(String leaderboardId);

    void loadSnapshot();

    void saveSnapshot(String data);

    void submitScore(String classicLeaderboardId, String score);

    void unlockAchievement(String achievementId);

    void incrementAchievement(String achievementId,
                              int numSteps);

    void incrementActiveEvent(String eventId, int increment);

    void loadCurrentPlayerLeaderboardScore(String classicLeaderboardId,
                                           int timeSpan,
                                           int leaderboardCollection);

    /**
     * timeSpan and leaderboardCollection are plain ints whose meaning is left to the
     * implementation.
     */
    void loadTopScores(String classicLeaderboardId,
                       int timeSpan,
                       int leaderboardCollection,
                       int maxResults,
                       boolean forceReload);

    void loadActiveEvents(String eventId);
}
