// Stand-in for Google Play games (not served by any registry here): achievements.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {

    interface UpdateAchievementResult extends Result {
    }

    Intent getAchievementsIntent(GoogleApiClient client);

    PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id);
}
