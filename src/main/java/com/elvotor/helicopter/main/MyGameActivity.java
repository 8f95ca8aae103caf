/*
 * Bridges the game panel to platform services: the in-app purchase that unlocks the app,
 * interstitial ads, Play Games achievements and leaderboards, share, rate and store intents, and a
 * periodic rate prompt. The settings preferences are the shared state: counters, best values,
 * per-achievement done flags, pending-score flags and the unlock flag are all read and written
 * there. Results flow back to the panel through changeUnlockedState, changeGPlayState,
 * playUnlockEffect and startThreadAgain. Most methods use settings and gamePanel without null
 * checks, so both must be assigned before initIab or any counter, score or achievement method is
 * called.
 */
package com.elvotor.helicopter.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.elvotor.helicopter.BaseGameActivity;
import com.elvotor.helicopter.MyApp;
import com.elvotor.helicopter.R;
import com.elvotor.helicopter.billing.IabHelper;
import com.elvotor.helicopter.billing.IabResult;
import com.elvotor.helicopter.billing.Inventory;
import com.elvotor.helicopter.billing.Purchase;
import com.elvotor.helicopter.util.MyPrefs;
import com.elvotor.helicopter.util.NetworkUtil;

public class MyGameActivity extends BaseGameActivity {
    public static final String TAG = MainActivity.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * Rebuilt on every initializeAd call and shown only from its own onAdLoaded callback.
     */
    public InterstitialAd interstitial;
    /**
     * Gate read by callAd and onAdLoaded; this class only ever clears it, when an ad is shown or
     * opened and when achievements or the leaderboard are opened.
     */
    public boolean canDisplayAd;

    /**
     * Request codes for startActivityForResult; openWebLink uses REQUEST_TWITTER for any URL, and
     * both rating and openMarketLink use REQUEST_RATE.
     */
    public static final int REQUEST_ACHIEVEMENTS = 100;
    public static final int REQUEST_LEADERBOARD = 200;
    public static final int REQUEST_FB = 300;
    public static final int REQUEST_RATE = 500;
    public static final int REQUEST_TWITTER = 600;
    public static final int REQUEST_WEB = 700;

    public MainGamePanel gamePanel;
    public SharedPreferences settings;
    /**
     * Set true by the inventory query or by a finished purchase, and checked before any ad is
     * loaded or shown.
     */
    public boolean unlockedApp;
    public IabHelper mHelper;
    private NetworkUtil networkUtil;

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Is it a failure?
            if (result.isFailure()) {
                // On a failed query the result text is shown and the panel is not told anything,
                // so its unlock state stays as it was.
                Toast.makeText(MyGameActivity.this, "" + result, Toast.LENGTH_LONG).show();
                return;
            } else {
                // When the "unlock_app" item is owned, "unlockedBool" is saved so the unlock
                // survives a restart; otherwise the panel is told false, but the saved preference
                // is left as it is.
                Purchase premiumPurchase = inventory.getPurchase("unlock_app");
                if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("unlockedBool", true);
                    editor.commit();
                    unlockedApp = true;
                    gamePanel.changeUnlockedState(true);
                } else {
                    gamePanel.changeUnlockedState(false);
                }
                return;
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Checks run in order: failed result, then payload, then SKU; both of the first two
            // show the result text and change nothing.
            if (result.isFailure()) {
                Toast.makeText(MyGameActivity.this, "" + result, Toast.LENGTH_LONG).show();
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                Toast.makeText(MyGameActivity.this, "" + result, Toast.LENGTH_LONG).show();
                return;
            } else if (purchase.getSku().equals("unlock_app")) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("unlockedBool", true);
                editor.commit();
                unlockedApp = true;
                gamePanel.changeUnlockedState(true);
            } else {
                gamePanel.changeUnlockedState(false);
            }
        }
    };


    /**
     * Initialize Purchase request
     */
    public void initIab() {
        // The three pieces are joined in this order into the single string given to IabHelper, so
        // their order matters.
        String aaa = getFirstPart();
        String fff = getSecondPart();
        String hhh = getThirdPart();

        // Any exception during creation or setup is swallowed, so no message appears and the
        // inventory query never runs.
        try {
            mHelper = new IabHelper(this, aaa + fff + hhh);
            mHelper.enableDebugLogging(true);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Toast.makeText(MyGameActivity.this, "" + result, Toast.LENGTH_LONG).show();
                    } else {
                        // Inventory is queried only after setup succeeds, and its answer goes to
                        // mGotInventoryListener.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Increment counter in preferences
     *
     * @param prefsId shared preferences key
     */
    public void incrementCounter(String prefsId) {
        // A missing key reads as 0, so the first call stores 1; commit writes synchronously before
        // returning.
        long counter = settings.getLong(prefsId, 0);
        counter++;
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(prefsId, counter);
        editor.commit();
    }


    /**
     * Sends one app-view hit under a fixed screen name through the application's shared tracker.
     */
    protected void initAnalytics() {
        // Obtain the shared Tracker instance.
        MyApp application = (MyApp) getApplication();
        Tracker t = application.getTracker(MyApp.TrackerName.APP_TRACKER);
        t.setScreenName("Helicopter game Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Initialize Add in the game
     */
    public void initializeAd() {
        // Without a network nothing is built or loaded, and interstitial keeps whatever value it
        // had before.
        networkUtil = new NetworkUtil(this);
        if (networkUtil.isNetworkAvailable()) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Opening an ad also clears the gate, so a later load will not show a second
                    // one.
                    canDisplayAd = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Checked again at load time because the gate or the unlock may have changed
                    // since callAd ran; clearing the gate after show limits each load to one
                    // display.
                    if (canDisplayAd && !unlockedApp) {
                        interstitial.show();
                        canDisplayAd = false;
                    }
                }
            });
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);

        }
    }

    /**
     * Call ad in the game
     */
    public void callAd() {
        // Does not show anything itself: it builds and loads a fresh ad on the UI thread, and
        // display happens in onAdLoaded once loading finishes.
        if (canDisplayAd && !unlockedApp) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initializeAd();
                }
            });

        }
    }


    /**
     * Share the game link
     */
    public void callFbIntent() {
        final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // The shared text is the "share_text" entry, then ": ", then the "share_link" entry from
        // the panel's text table.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, MainGamePanel.content.getTextsArray().get("share_text") + ": " + MainGamePanel.content.getTextsArray().get("share_link"));
        sharingIntent.setType("text/plain");
        setResult(RESULT_OK, sharingIntent);
        startActivityForResult(Intent.createChooser(sharingIntent, MainGamePanel.content.getTextsArray().get("share_dialog")), REQUEST_FB);
        // The achievement is requested when the chooser opens, not when a share actually
        // completes.
        unlockAchievement("shareFbBool",R.string.achievement_facebook_share);

    }

    /**
     * Call web link
     */
    public void openWebLink(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivityForResult(browserIntent, REQUEST_TWITTER);
    }


    /**
     * Call Google Play intent
     */
    public void callRateIntent() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // When no app handles the market: URI, a toast is shown and the like achievement is not
        // requested.
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(goToMarket, REQUEST_RATE);
            unlockAchievement("likeBool",R.string.achievement_like_app);
        } else {
            Toast.makeText(MyGameActivity.this, MainGamePanel.content.getTextsArray().get("error_intent"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlock crash achievements
     */
    public void unlockCrashAchievement() {
        long crashCounter = settings.getLong("crashCounter", 0);
        // Thresholds are cumulative, e.g. a counter of 30 requests both the 5 and 25 unlocks, and
        // one already recorded is skipped inside unlockAchievement.
        if (crashCounter >= 5) {
            unlockAchievement("crash5Bool", R.string.achievement_crash_5);
        }
        if (crashCounter >= 25) {
            unlockAchievement("crash25Bool", R.string.achievement_crash_25);
        }
        if (crashCounter >= 100) {
            unlockAchievement("crash100Bool", R.string.achievement_destructor);
        }
    }

    /**
     * Unlock run achievements
     */
    public void unlockRunAchievement() {
        long runCounter = settings.getLong("runCounter", 0);
        // Same cumulative pattern, e.g. 60 runs requests both the 10-run and 50-run achievements.
        if (runCounter >= 10) {
            unlockAchievement("play10Bool", R.string.achievement_beginner);
        }
        if (runCounter >= 50) {
            unlockAchievement("play50Bool", R.string.achievement_casual);
        }
        if (runCounter >= 100) {
            unlockAchievement("play100Bool", R.string.achievement_veteran);
        }

    }


    /**
     * Unlock best score achievements
     */
    public void unlockBestAchievements() {
        long bestDist = settings.getLong("bestDistanceInt", 0);
        long bestScore = settings.getLong("bestScoreInt", 0);

        // Distance and score are checked on their own, each against 5000, so either one can unlock
        // without the other.
        if (bestDist >= 5000) {
            unlockAchievement("dist5000Bool", R.string.achievement_5000_meters);
        }
        if (bestScore >= 5000) {
            unlockAchievement("score5000Bool", R.string.achievement_5000_points);
        }
    }


    /**
     * Unlock everyCharAchievement achievement
     */
    public void unlockEveryCharAchievement() {
        unlockAchievement("everyCharBool", R.string.achievement_universal_gamer);
    }



    /**
     * Submit particular score to Google Play
     *
     * @param increased clearly if number has been increased
     * @param boolTry   default shared preferences value for empty transmission
     * @param valueId   score shared preferences id
     * @param scoreId   score string id
     */
    public void submitScore(boolean increased, final String boolTry, String valueId, int scoreId) {
        // boolTry works as a pending flag: it is set true before sending and cleared only when the
        // callback reports status 0, so a score that failed to send is sent again on the next call
        // even if increased is false.
        final boolean wasSuccessfull = settings.getBoolean(boolTry, false);
        if (increased || wasSuccessfull) {
            // When not signed in nothing is written, so the pending flag keeps its old value for a
            // later call.
            if (isSignedIn()) {
                // The value is read from preferences rather than passed in, so the caller must
                // save the new best before calling.
                final long value = settings.getLong(valueId, 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean(boolTry, true);
                editor.commit();
                Games.Leaderboards.submitScoreImmediate(getApiClient(), getResources().getString(scoreId), value).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
                        if (submitScoreResult.getStatus().getStatusCode() == 0) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean(boolTry, false);
                            editor.commit();
                        }
                    }
                });
            }
        }
    }


    /**
     * Change current google play state
     */
    public void changeGamesState() {
        // Sign-out updates the panel at once, while the result of a sign-in arrives later through
        // onSignInSucceeded or onSignInFailed.
        if (isSignedIn()) {
            signOut();
            gamePanel.changeGPlayState(false);
        } else {
            beginUserInitiatedSignIn();
        }
    }


    /**
     * Call Google Play achievement intent
     */
    public void startAchievementIntent() {
        if (isSignedIn()) {
            // Clearing the gate here stops callAd and onAdLoaded from showing an ad while the Play
            // Games screen is open.
            canDisplayAd = false;
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);
        }
    }

    /**
     * Call Google Play leaderboard intent
     */
    public void startLeaderBoardIntent() {
        if (isSignedIn()) {
            canDisplayAd = false;
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_LEADERBOARD);
        }
    }


    /**
     * Start unlocking application procedure
     */
    public void startUnlockingApp() {
        // An empty payload is sent, and verifyDeveloperPayload accepts any payload on the way
        // back.
        String payload = "";
        if (mHelper != null) {
            mHelper.flagEndAsync();
        }
        try {
            assert (mHelper != null);
            // 10001 is the request code the purchase result comes back with; exceptions thrown
            // from here are only printed, so the user sees no error.
            mHelper.launchPurchaseFlow(this, "unlock_app", 10001, mPurchaseFinishedListener, payload);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Open market link to another particular application
     */
    public void openMarketLink(String packageName) {
        // The unlock effect plays before the store is opened, whether or not an app can handle the
        // link.
        gamePanel.playUnlockEffect();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        if (goToMarket.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(goToMarket, REQUEST_RATE);
        } else {
            Toast.makeText(MyGameActivity.this, MainGamePanel.content.getTextsArray().get("error_intent"), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Unlock achievement
     *
     * @param prefs         name in shared preferences
     * @param achievementId achievement resource id
     */
    public void unlockAchievement(final String prefs, int achievementId) {
        // Skipped when not signed in or when the preference flag is already true, so each
        // achievement is requested at most until it is recorded.
        if (isSignedIn()) {
            boolean wasSuccessfull = settings.getBoolean(prefs, false);
            if (!wasSuccessfull) {
                Games.Achievements.unlockImmediate(getApiClient(), getResources().getString(achievementId)).setResultCallback(
                        new ResultCallback<Achievements.UpdateAchievementResult>() {
                            @Override
                            public void onResult(Achievements.UpdateAchievementResult updateAchievementResult) {
                                // The flag is saved and the effect played only when the status
                                // code is 3003; any other code leaves the flag false, so the next
                                // call tries again.
                                if (updateAchievementResult.getStatus().getStatusCode() == 3003) {
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean(prefs, true);
                                    editor.commit();
                                    gamePanel.playUnlockEffect();
                                }
                            }

                        });
            }
        }
    }

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }


    /**
     * Each of the three getters joins three literals, and initIab joins their results in first,
     * second, third order.
     */
    public String getFirstPart() {
        String firstPart = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ";
        String secondsPart = "8AMIIBCgKCAQEAnMJAf3cFLqLX0Hd";
        String thirdPart = "NzcafdBtEESl8Eb7DMDYI9Y29GI1sKkk";
        return firstPart + secondsPart + thirdPart;
    }

    public String getSecondPart() {
        String firstPart = "f/3Hlyn6pec8cGu6jBR+Gdx4YTwKz2Bxh";
        String secondsPart = "vT+JOA+KEvuYogcjfgctXneo2vqetpvmXgKb";
        String thirdPart = "HIfj2OuYZ90Vo8dAogVxXYX2JjjRStuMxO8Rk";
        return firstPart + secondsPart + thirdPart;
    }

    public String getThirdPart() {
        String firstPart = "ojHXYkC7tUWoj18GJ0DRb2EVlcajPqsNYoeX1OV3Mjfqr7KrsTvkphY5/ybO7jX";
        String secondsPart = "s3k8JCAd+ZK5XScznDL6aCtRa5qbSZYcW2HGeQWdFQpDeheONjqykcK2Vj3Hur2T";
        String thirdPart = "+dmR3WF4AFGGDXl8rjZFIdnLtwEahdp/MAtEk7QXRQoSOMAhLlcbp8vemRDwYQIDAQAB";
        return firstPart + secondsPart + thirdPart;
    }


    @Override
    public void onSignInFailed() {
        // Both sign-in outcomes restart the panel's thread before updating its Google Play state.
        gamePanel.startThreadAgain();
        gamePanel.changeGPlayState(false);
    }

    @Override
    public void onSignInSucceeded() {
        gamePanel.startThreadAgain();
        gamePanel.changeGPlayState(true);
    }


    /**
     * Check whether user has rated the game
     */
    public void checkRate() {
        // The counter goes up on every call, even after rating; e.g. if MyPrefs.RATE were 5, the
        // prompt would be offered at calls 5, 10, 15 and so on until rated.
        int counterRate = settings.getInt("rateCounterInt", 0);
        counterRate++;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("rateCounterInt", counterRate);
        editor.commit();

        if ((counterRate % MyPrefs.RATE == 0) && (!settings.getBoolean("isRatedBool", false))) {
            // The dialog is posted to the UI thread so checkRate can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRateDialog();
                }

            });
        }

    }


    /**
     * Rate app popup dialog
     */
    private void showRateDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(MainGamePanel.content.getTextsArray().get("rate_header"));

        alertDialogBuilder.setMessage(MainGamePanel.content.getTextsArray().get("rate_desc"))
                .setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // Yes marks the app rated only when a network is present; without one a toast
                    // appears, the flag stays false, and the prompt returns at the next multiple.
                    public void onClick(DialogInterface dialog, int id) {
                        networkUtil = new NetworkUtil(MyGameActivity.this);
                        if (networkUtil.isNetworkAvailable()) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("isRatedBool", true);
                            editor.commit();
                            // This button uses the https store URL and starts it without a
                            // resolveActivity check, unlike the market: links above.
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        } else {
                            Toast.makeText(MyGameActivity.this, MainGamePanel.content.getTextsArray().get("no_connection"), Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    // No marks the app rated so the prompt never returns, while dismissing the
                    // dialog by cancelling leaves the flag unset.
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("isRatedBool", true);
                        editor.commit();
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

}
