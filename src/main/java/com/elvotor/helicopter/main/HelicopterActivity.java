/*
 * Links the game view to Android and Google Play services: in-app billing for the "unlock_app"
 * item, interstitial ads, a periodic rate prompt, sharing, store links, analytics, and Play Games
 * sign-in, achievements and leaderboards. SharedPreferences is the shared state: counters such as
 * runCounter, crashCounter and rateCounterInt, and flags such as unlockedBool and isRatedBool, are
 * read and written here. Results flow back to gameView through setUnlocked, setSignedIn and
 * playFinish. The public prefs and gameView fields must be set before any method or listener runs,
 * and initAnalytics must run before maybeShowInterstitial because it creates connectionChecker.
 */
package com.elvotor.helicopter.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.elvotor.helicopter.GameActivity;
import com.elvotor.helicopter.MyApp;
import com.elvotor.helicopter.R;
import com.elvotor.helicopter.billing.IabHelper;
import com.elvotor.helicopter.billing.IabResult;
import com.elvotor.helicopter.billing.Inventory;
import com.elvotor.helicopter.billing.Purchase;
import com.elvotor.helicopter.locale.ConnectionChecker;

public class HelicopterActivity extends GameActivity {
	public boolean paused;
	public IabHelper billingHelper;
	public InterstitialAd interstitialAd;
	public GameView gameView;
	public SharedPreferences prefs;
	private ConnectionChecker connectionChecker;
    /**
     * Starting at 99 means the first loaded ad can show at once, since the first connected call
     * raises it to 100, which passes the check of 3 or more.
     */
    private int adCounter = 99;

	/**
	 * Runs when the inventory query started in initBilling finishes. The unlock is written to
	 * prefs only on success, and the else branch only updates the view without clearing the stored
	 * flag.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener
			= new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult listenerResult, Inventory inventory) {
			if (listenerResult.isFailure()) {
				Toast.makeText(HelicopterActivity.this, "" + listenerResult, Toast.LENGTH_LONG).show();
			} else {
				// Both the owned "unlock_app" purchase and isPremium must hold for the game to be
				// unlocked.
				if ((inventory.getPurchase("unlock_app") != null)
						&& isPremium()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("unlockedBool", true);
                    editor.apply();
                    gameView.setUnlocked(true);
                } else {
					gameView.setUnlocked(false);
				}
			}
		}
	};

	// Listener that's called when we finish an purchase
	IabHelper.PurchaseFinishedListener purchaseListener
			= new IabHelper.PurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(IabResult purchaseResult, Purchase purchase) {
			if (purchaseResult.isFailure()) {
				Toast.makeText(HelicopterActivity.this, "" + purchaseResult, Toast.LENGTH_LONG).show();
			} else {
				if (!isPremium()) {
					Toast.makeText(HelicopterActivity.this, "" + purchaseResult, Toast.LENGTH_LONG).show();
				} else {
					if (purchase.getSku().equals("unlock_app")) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("unlockedBool", true);
                        editor.apply();
                        gameView.setUnlocked(true);
                    } else {
						gameView.setUnlocked(false);
					}
				}
			}
		}
	};

	/**
	 * Each call replaces interstitialAd with a new ad and starts loading it.
	 */
	private void loadInterstitial(){
		// Create an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("");
		interstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				// Reloading when an ad closes keeps a fresh ad loading for the next
				// maybeShowInterstitial call.
				HelicopterActivity.this.loadInterstitial();
			}
		});

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Either answer sets isRatedBool so countRateAttempts stops offering the dialog. Yes without a
	 * connection only shows a toast, and dismissing with back sets nothing, so in both cases the
	 * prompt returns at the next multiple of 15.
	 */
	private void showRateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle((CharSequence) GameView.strings.getTexts().get("rate_header"));
		builder.setMessage((CharSequence) GameView.strings.getTexts().get("rate_desc"))
				.setCancelable(true)

				// fire this if user answers yes
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(DialogInterface dialog, int which) {
                                connectionChecker = new ConnectionChecker(HelicopterActivity.this);
                                if (connectionChecker.isConnected()) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("isRatedBool", true);
                                    editor.apply();
                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    HelicopterActivity.this.startActivity(intent);
                                } else {
                                    Toast.makeText(HelicopterActivity.this, (CharSequence) GameView.strings.getTexts().get("no_connection"), Toast.LENGTH_SHORT).show();
                                }
								dialog.cancel();
							}
						})

				// fire this if user answers no
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("isRatedBool", true);
                        editor.apply();
                        dialog.cancel();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Base64-decodes the first argument and XORs each byte with the bytes of the second, cycling
	 * over all but its last byte because kl is length minus one. With a 4-byte second key the
	 * indexes run 0, 1, 2, 0, 1, 2. Both conversions between bytes and text use the platform
	 * default charset.
	 */
	public static String decrypt(final String key, final String key2) {
		final byte[] data = Base64.decode(key, Base64.DEFAULT);

		final int len = data.length;
		final byte[] keyBytes = key2.getBytes();
		final int kl = keyBytes.length - 1;
		final byte[] ret = new byte[len];

		for (int i = 0; i < len; i++) {
			ret[i] = (byte) (data[i] ^ keyBytes[i % kl]);
		}

		return new String(ret);
	}

    public void unlockUniversalGamer() {
        unlockAchievement("", R.string.achievement_universal_gamer);
    }

	/**
	 * Thresholds add up: a runCounter of 60 requests both the beginner and casual achievements.
	 * Calls repeat on every check, and unlockAchievement filters them.
	 */
	public void checkRunAchievements() {
		final long runCounter = prefs.getLong("runCounter", 0);
		if (runCounter >= 10) {
			unlockAchievement("", R.string.achievement_beginner);
		}
		if (runCounter >= 50) {
			unlockAchievement("", R.string.achievement_casual);
		}
		if (runCounter >= 100) {
			unlockAchievement("", R.string.achievement_veteran);
		}
	}
	
	boolean isPremium() {
		return true;
	}
	/**
	 * Missing keys count from 0, so the first call stores 1.
	 */
	public void incrementCounter(final String key) {
		final long val = prefs.getLong(key, 0);
        final long newVal = val + 1L;
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, newVal);
		editor.apply();
	}

    /**
     * Only requests the achievement when signed in and the prefs flag at key is still false. The
     * flag is set only when Play Games answers STATUS_ACHIEVEMENT_UNLOCKED, so other results allow
     * a retry on a later call.
     */
    public void unlockAchievement(final String key, final int achievement) {
		if (isSignedIn() && !prefs.getBoolean(key, false)) {
			Games.Achievements.a(getApiClient(),
					getResources().getString(achievement)).setResultCallback(
					new ResultCallback<Achievements.UpdateAchievementResult>() {
						@Override
						public void onResult(final Achievements.UpdateAchievementResult result) {
							final int status = result.getStatus().getStatusCode();
							if (status == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
								final SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean(key, true);
								editor.apply();
								gameView.playFinish();
							}
						}
					});
		}
	}
	/**
	 * The key flag marks a pending leaderboard submission. It is written with commit before
	 * submitting and cleared only on STATUS_OK, so a failed submission is retried on the next call
	 * even when hugeScore is false.
	 */
	public void syncAchievement(final boolean hugeScore, final String key,
								final String counterKey, final int achievement) {
		final boolean alreadyUnlocked = prefs.getBoolean(key, false);
		if ((hugeScore || alreadyUnlocked) && isSignedIn()) {
			final long counter = prefs.getLong(counterKey, 0);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, true);
			editor.commit();
			// The achievement resource here names a leaderboard, and the value submitted is the
			// long stored at counterKey.
			Games.Leaderboards.submitScoreImmediate(getApiClient(),
					getResources().getString(achievement), counter).setResultCallback(
					new ResultCallback<Leaderboards.SubmitScoreResult>() {
						@Override
						public void onResult(final Leaderboards.SubmitScoreResult result) {
							final int status = result.getStatus().getStatusCode();
							if (status == GamesStatusCodes.STATUS_OK) {
								final SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean(key, false);
								editor.apply();
							}
						}
					});
		}
	}
	/**
	 * Both this and pauseGame start the view's thread; they differ only in the signed-in value
	 * passed on.
	 */
	@Override
	public void resumeGame() {
        gameView.startThread();
        gameView.setSignedIn(true);
	}

	public void openMarket(final String appName) {
        gameView.playFinish();
		Uri uri = Uri.parse("market://details?id=" + appName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Checking resolveActivity first avoids an ActivityNotFoundException on devices with no
		// app that handles market links.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 500);
		} else {
			Toast.makeText(HelicopterActivity.this,
					(CharSequence) GameView.strings.getTexts().get("error_intent"), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openUrl(final String urlString) {
		Uri uri = Uri.parse(urlString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivityForResult(intent, 600);
	}
	
	@Override
	public void pauseGame() {
        gameView.startThread();
        gameView.setSignedIn(false);
	}

	/**
     * Show ad. Executed from game loop thread, required to run on UI.
     * If an ad is not loaded yet
     * pass further down the callers to load it.
	 */
	public void scheduleInterstitial() {
		// Skips scheduling while paused, so no ad is shown over a paused game.
		if (paused){
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
                /*
                 * Prevent calls to update UI from outside UI thread
                 */
                HelicopterActivity.this.maybeShowInterstitial();
			}
		});
	}

	public void shareGame() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				GameView.strings.getTexts().get("share_text")
						+ ": "
						+ GameView.strings.getTexts().get("share_link"));
		sendIntent.setType("text/plain");
		// setResult also hands the share intent back to whichever activity started this one.
		setResult(Activity.RESULT_OK, sendIntent);
		Intent shareString = Intent.createChooser(sendIntent,
				(CharSequence) GameView.strings.getTexts().get("share_dialog"));
		startActivityForResult(shareString, 300);
        // The achievement is requested as soon as the chooser opens, whether or not anything is
        // shared.
        unlockAchievement("", R.string.achievement_facebook_share);
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * The like-app achievement is requested only when a store app can open the link.
	 */
	public void rateApp() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 500);
            unlockAchievement("", R.string.achievement_like_app);
        } else {
			Toast.makeText(HelicopterActivity.this,
					(CharSequence) GameView.strings.getTexts().get("error_intent"), Toast.LENGTH_SHORT).show();
		}
	}

	public void onAchievementsClick() {
		if (isSignedIn()) {
			signOut();
			gameView.setSignedIn(false);
		} else {
			signIn();
		}
	}
	
	/**
	 * The dialog is offered on every 15th call (15, 30, 45...) while isRatedBool is false. It is
	 * posted to the UI thread because this may be called from the game loop.
	 */
	public void countRateAttempts(){
		int rateCounter = prefs.getInt("rateCounterInt", 0);
		rateCounter++;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("rateCounterInt", rateCounter);
		editor.apply();
		if ((rateCounter % 15 == 0)) {
			if (!prefs.getBoolean("isRatedBool", false)) {
				runOnUiThread(new Runnable() {
					public void run() {
                        showRateDialog();
                    }
				});
			}
		}
	}
	
	
	protected void initAnalytics() {
		connectionChecker = new ConnectionChecker(this);
		Tracker tracker = MyApp.tracker;
		tracker.a(true);
		tracker.f("Helicopter game Activity");
		tracker.a(new com.google.android.gms.analytics.d().a());
	}

	/**
	 * Billing setup is asynchronous: on success the inventory is queried, and inventoryListener
	 * then sets the unlocked state. Any exception is caught here and not reported.
	 */
	public void initBilling() {
		try {
			String base64EncodedPublicKey = decrypt("",
					"");

			billingHelper = new IabHelper(this, base64EncodedPublicKey);

			// enable debug logging
			billingHelper.enableDebugLogging(true);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			billingHelper.startSetup(new IabHelper.SetupFinishedListener() {
				@Override
				public void onSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Toast
                                .makeText(HelicopterActivity.this, "" + result,
                                        Toast.LENGTH_LONG).show();
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					billingHelper.queryInventoryAsync(inventoryListener);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Called from UI thread.
     */
	public void maybeShowInterstitial() {
		// Nothing happens offline, not even a load attempt. Online, the counter rises on each call
		// whether or not an ad is ready. With the counter at 0 after a show, the third later call
		// can show again, or any call after that once an ad is loaded.
		if (connectionChecker.isConnected()) {
			adCounter++;
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded() && adCounter>=3) {
                    adCounter = 0;
                    interstitialAd.show();
                }
            } else {
                // The first connected call only starts loading, so an ad can show on a later call
                // at the earliest.
                this.loadInterstitial();
            }
		}
	}


	public void showAchievements() {
		if (isSignedIn()) {
			startActivityForResult(
					Games.Achievements.getAchievementsIntent(getApiClient()),
					100);
		}
	}

	public void showLeaderboards() {
		if (isSignedIn()) {
			startActivityForResult(
					Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 200);
		}
	}

	public void purchaseUnlock(){
		if (billingHelper!=null) {
			// Clears any async operation the helper still marks as running, so a new purchase flow
			// can start.
			billingHelper.flagEndAsync();
		}
		try {
			String payload = "";
			billingHelper.launchPurchaseFlow(this, "unlock_app", 10001,
					purchaseListener, payload);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stored best distance and best score, which are checked separately against the same
	 * 5000 threshold.
	 */
	public void checkDistanceAchievements() {
		final long distance = prefs.getLong("bestDistanceInt", 0);
		final long score = prefs.getLong("bestScoreInt", 0);
		if (distance >= 5000) {
			unlockAchievement("", R.string.achievement_5000_meters);
		}
		if (score >= 5000) {
			unlockAchievement("", R.string.achievement_5000_points);
		}
	}

	/**
	 * Thresholds add up: 30 crashes requests both the 5 and 25 crash achievements.
	 */
	public void checkCrashAchievements() {
		final long crashes = prefs.getLong("crashCounter", 0);
		if (crashes >= 5) {
			unlockAchievement("", R.string.achievement_crash_5);
		}
		if (crashes >= 25) {
			unlockAchievement("", R.string.achievement_crash_25);
		}
		if (crashes >= 100) {
			unlockAchievement("", R.string.achievement_destructor);
		}
	}
}
