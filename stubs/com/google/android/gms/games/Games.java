// Stand-in for Google Play games (not served by any registry here). The player's account lives
// in this process: the achievements unlocked and the best score on each leaderboard. A call
// reaches it only while the client is signed in and online; its screens are activities opened
// by intent, carrying what they would list.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.TreeMap;
import java.util.TreeSet;

public final class Games {
    public static final int STATUS_OK = 0;
    public static final int STATUS_NOT_REACHED = 2;
    public static final int STATUS_ACHIEVEMENT_UNLOCKED = 3003;

    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    /**
     * Unlocks and best scores are kept in these static collections for the life of the process,
     * unlike the real service, which keeps them on the player's account.
     */
    private static final TreeSet<String> unlocked = new TreeSet<String>();
    private static final TreeMap<String, Long> bestScores = new TreeMap<String, Long>();

    private static class UnlockResult extends Status implements Achievements.UpdateAchievementResult {
        UnlockResult(int code) {
            super(code);
        }
    }

    private static class SubmitResult extends Status implements Leaderboards.SubmitScoreResult {
        SubmitResult(int code) {
            super(code);
        }
    }

    public static final Achievements Achievements = new Achievements() {
        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            synchronized (unlocked) {
                return new Intent(ACTION_ACHIEVEMENTS).putExtra("unlocked", unlocked.toString());
            }
        }

        @Override
        public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
            if (!client.isConnected() || !client.isOnline()) {
                Log.i("PlayGames", "achievement " + id + " not unlocked: not reached");
                return new PendingResult<UpdateAchievementResult>(new UnlockResult(STATUS_NOT_REACHED));
            }
            synchronized (unlocked) {
                unlocked.add(id);
            }
            Log.i("PlayGames", "achievement unlocked: " + id);
            return new PendingResult<UpdateAchievementResult>(new UnlockResult(STATUS_ACHIEVEMENT_UNLOCKED));
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            synchronized (bestScores) {
                return new Intent(ACTION_LEADERBOARDS).putExtra("scores", bestScores.toString());
            }
        }

        @Override
        public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
            if (!client.isConnected() || !client.isOnline()) {
                Log.i("PlayGames", "score " + score + " for " + leaderboardId + " not submitted: not reached");
                return new PendingResult<SubmitScoreResult>(new SubmitResult(STATUS_NOT_REACHED));
            }
            synchronized (bestScores) {
                Long best = bestScores.get(leaderboardId);
                bestScores.put(leaderboardId, best == null ? score : Math.max(best, score));
            }
            Log.i("PlayGames", "score " + score + " submitted to " + leaderboardId);
            return new PendingResult<SubmitScoreResult>(new SubmitResult(STATUS_OK));
        }
    };

    private Games() {
    }
}
