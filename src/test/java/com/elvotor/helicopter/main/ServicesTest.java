/*
 * Checks the game's outside services from the menu: Play Games sign-in, achievements, leaderboard
 * submits, the remove-ads purchase, the interstitial ad and the analytics app view. Results are
 * read from started intents, toasts, preference flags, and log lines that logged counts by tag.
 * menuAgain reaches the menu anew, which is where due achievements are checked, and PaidHelper
 * replaces the activity's billing helper so that a purchase can succeed.
 */
package com.elvotor.helicopter.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.billing.IabHelper;
import com.elvotor.helicopter.billing.IabResult;
import com.elvotor.helicopter.billing.Purchase;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ServicesTest extends GameTestBase {

    /** Signs in from the menu; the loop thread that the sign-in starts again is stopped. */
    private void signIn() {
        tap(GAMES);
        assertTrue(activity.isSignedIn());
        // Clearing running before surfaceDestroyed lets that thread end, so from here on only
        // frames() advances the panel.
        MainThread.running = false;
        panel.surfaceDestroyed(panel.getHolder());
    }

    private void menuAgain() {
        tap(SETTINGS);
        back();
        frames(80);
    }

    private int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theGamesIconSignsInAndOutAndTheScreensOpenWhileSignedIn() {
        startToMenu();
        tap(ACHIEVEMENTS);
        // While the player is signed out, the achievements and leaderboard icons start nothing.
        assertNull(nextStarted());
        signIn();
        tap(ACHIEVEMENTS);
        assertEquals(Games.ACTION_ACHIEVEMENTS, nextStarted().getAction());
        tap(LEADERBOARDS);
        assertEquals(Games.ACTION_LEADERBOARDS, nextStarted().getAction());
        tap(GAMES);
        assertFalse(activity.isSignedIn());
        tap(ACHIEVEMENTS);
        tap(LEADERBOARDS);
        assertNull(nextStarted());
    }

    @Test
    public void achievementsUnlockByTheirRulesOnceEachWhileSignedIn() {
        // Each count sits one below its threshold: the run counted at start makes runCounter 10
        // (play10 but not play50), and the single crash below makes crashCounter 5 (crash5 but not
        // crash25).
        returningPlayer().putLong("runCounter", 9).putLong("crashCounter", 4).putLong("bestScoreInt", 5000).commit();
        startToMenu();
        tap(SHARE);
        assertFalse("signed out", prefs.getBoolean("play10Bool", false) || prefs.getBoolean("shareFbBool", false));
        signIn();
        menuAgain();
        assertTrue(prefs.getBoolean("play10Bool", false));
        assertFalse(prefs.getBoolean("play50Bool", false));
        assertEquals(R.raw.finish, sound(panel.playerSoundEffect));
        menuAgain();
        // A second menu does not unlock it again, so there is one log line in all.
        assertEquals(1, logged("PlayGames", "achievement unlocked: achievement_beginner"));

        tap(SHARE);
        assertTrue(prefs.getBoolean("shareFbBool", false));
        installStore(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.elvotor.helicopter")));
        tap(RATE);
        assertTrue(prefs.getBoolean("likeBool", false));
        startRunFromMenu();
        crash();
        assertTrue(prefs.getBoolean("crash5Bool", false));
        assertFalse(prefs.getBoolean("crash25Bool", false));
        // bestScoreInt was set to 5000 beforehand, so the score achievement comes due, while a
        // distance of 5000 is far beyond one short fall.
        assertTrue(prefs.getBoolean("score5000Bool", false));
        assertFalse(prefs.getBoolean("dist5000Bool", false));
    }

    @Test
    public void flyingEveryCharacterUnlocksItsAchievement() {
        android.content.SharedPreferences.Editor editor = returningPlayer();
        // Characters 0 to 14 are marked; picking pack 15 in settings and then playing with it
        // completes the set.
        for (int i = 0; i < 15; i++) {
            editor.putBoolean("char" + i, true);
        }
        editor.commit();
        startToMenu();
        signIn();
        tap(SETTINGS);
        frames(90);
        tap(pack(15));
        tap(BACK_ICON);
        frames(80);
        // Picking the last pack is not enough; the achievement comes only when play starts with
        // it.
        assertFalse(prefs.getBoolean("everyCharBool", false));
        tap(PLAY);
        assertTrue(prefs.getBoolean("everyCharBool", false));
    }

    @Test
    public void aBeatenBestIsSubmittedAndRetriedWhenNotConfirmed() {
        startToMenu();
        signIn();
        startRunFromMenu();
        crash();
        // The flag is false after the crash: the online submit was confirmed, as the single log
        // line shows.
        assertFalse(prefs.getBoolean("bestDistBool", true));
        assertEquals(1, logged("PlayGames", "submitted to leaderboard_best_distance"));

        online(false);
        // Zeroing the stored best makes the next crash a new best, so a submit is due again.
        prefs.edit().putLong("bestDistanceInt", 0).commit();
        tap(YES);
        crash();
        // While offline the submit is not confirmed, so the flag stays set for a later retry.
        assertTrue("not confirmed", prefs.getBoolean("bestDistBool", false));

        online(true);
        prefs.edit().putLong("bestDistanceInt", 0).commit();
        tap(YES);
        crash();
        assertFalse(prefs.getBoolean("bestDistBool", true));
        // Back online, the retry goes through and clears the flag, which makes two submits logged
        // in all.
        assertEquals(2, logged("PlayGames", "submitted to leaderboard_best_distance"));
    }

    @Test
    public void removeAdsEndsUnpaidAndTheAppStaysLocked() {
        startToMenu();
        // Inventory is queried once when the activity starts and finds no purchase.
        assertEquals(1, logged("Billing", "inventory queried: no purchase"));
        tap(ADS);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IabResult: No purchase made"));
        assertFalse(prefs.getBoolean("unlockedBool", false));
        ShadowToast.reset();
        tap(ADS);
        // After the reset, the second tap still gives one toast: the icon is still there and the
        // flow fails again.
        assertTrue("the icon stays", ShadowToast.shownToastCount() == 1);
    }

    /** Test code alone hands in a paid purchase. */
    private static class PaidHelper extends IabHelper {
        PaidHelper(Context context) {
            super(context, "");
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                       OnIabPurchaseFinishedListener listener, String payload) {
            // Reports success at once with no purchase screen, so the game's purchase listener
            // runs inside the tap.
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "paid"), new Purchase(sku, payload));
        }
    }

    @Test
    public void aPaidPurchaseUnlocksTheAppWithNoMoreAds() {
        online(false);
        start();
        toMenu();
        assertNull("offline: no ad", nextStarted());
        online(true);
        // Swapped in after start so that the purchase flow answers with a paid purchase.
        activity.mHelper = new PaidHelper(activity);
        tap(ADS);
        assertTrue(prefs.getBoolean("unlockedBool", false));
        ShadowToast.reset();
        tap(ADS);
        assertEquals("the icon is gone", 0, ShadowToast.shownToastCount());
        menuAgain();
        // A later menu starts no ad either, because the app is now unlocked.
        assertNull(nextStarted());
    }

    @Test
    public void theMenuShowsAnAdWhileLockedAndOnline() {
        start();
        toMenu();
        Intent ad = nextStarted();
        assertEquals(InterstitialAd.AD_ACTIVITY, ad.getComponent().getClassName());
        // canDisplayAd, set true in onCreate, is used up by this first ad.
        assertFalse("one per run", activity.canDisplayAd);
    }

    @Test
    public void noAdWhenUnlockedOrOffline() {
        returningPlayer().putBoolean("unlockedBool", true).commit();
        start();
        toMenu();
        assertNull(nextStarted());
        // The first activity is destroyed before a second one starts under the other condition.
        controller.destroy();

        prefs.edit().putBoolean("unlockedBool", false).commit();
        online(false);
        start();
        toMenu();
        assertNull(nextStarted());
    }

    @Test
    public void theAppViewIsSentAtStart() {
        start();
        // Exactly one app view hit is logged when the activity starts.
        assertEquals(1, logged("Analytics", "type=appview"));
        assertEquals(1, logged("Analytics", "screen=Helicopter game Activity"));
    }
}
