/*
 * Runs a helicopter game on a SurfaceView as a state machine keyed on GameState, with oldState
 * remembering the previous screen. A MainThread is built with the holder and this panel, started
 * when the surface is created and rebuilt with both states when the surface comes back. render and
 * update both run initStateObjects when firstTimeInitialized is false; screen changes clear that
 * flag so the next call frees the old screen's bitmaps and builds the new one. Touches set a
 * button flag on ACTION_DOWN and act on ACTION_UP only when the finger is still on that button.
 * Music follows the state through changeStateGameMusic, and each sound effect gets a fresh
 * MediaPlayer.
 */
package com.elvotor.helicopter.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvotor.helicopter.R;
import com.elvotor.helicopter.model.Cloud;
import com.elvotor.helicopter.model.Coin;
import com.elvotor.helicopter.model.EnemyItem;
import com.elvotor.helicopter.model.Explosion;
import com.elvotor.helicopter.model.Heli;
import com.elvotor.helicopter.model.Promo;
import com.elvotor.helicopter.model.RandomWall;
import com.elvotor.helicopter.model.Score;
import com.elvotor.helicopter.model.Sprite.State;
import com.elvotor.helicopter.model.TouchHelp;
import com.elvotor.helicopter.model.Wall;
import com.elvotor.helicopter.screen.GameOver;
import com.elvotor.helicopter.screen.Intro;
import com.elvotor.helicopter.screen.MainMenu;
import com.elvotor.helicopter.screen.Settings;
import com.elvotor.helicopter.util.Content;

import java.util.HashMap;

public class MainGamePanel extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Passed to MediaPlayer.setVolume for both left and right channels of the looping music
	 * player, on MediaPlayer's 0.0 to 1.0 scale.
	 */
	public static final float DEFAULT_VOLUME_MUSIC = 0.6f;
	/**
	 * Volume for every one-shot effect started by playEffect, used for both channels.
	 */
	public static final float DEFAULT_VOLUME_EFFECT = 0.8f;

	private final Context context;
	private MainThread thread;
	/**
	 * Opaque ARGB fill drawn first in every render call so nothing from the previous frame remains
	 * under the current screen.
	 */
	private static final int COLOR_BACK = 0xFFC6CFB5;

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Taken from display metrics in init rather than from surfaceChanged; height is the lower
	 * bound of the border crash check in update.
	 */
	private int width, height;
	/**
	 * Static, so each new panel replaces the instance that init creates and fills with loadText.
	 */
	public static Content content;

	private HashMap<String, String> textsArray;

	/* Objects */
	private MainMenu mainMenu;
	private Settings settings;
	private Intro intro;
	private Score score;
	private Heli heli;
	private Wall walls;
	private RandomWall randomWall;
	private Cloud cloud;
	private Coin coin;
	private EnemyItem enemyItem;
	private Explosion explosion;
	private GameOver gameOver;
	private Promo promo;
	private TouchHelp touchHelp;

	/**
	 * False means the next render or update call must run initStateObjects for the current state.
	 * Screen switches clear it; starting a run from the tutorial and crashing do not, so those
	 * reuse the existing game objects.
	 */
	private boolean firstTimeInitialized = false;

	/* Disabled when back is pressed in the main menu */
	private boolean canTouched = true;

	/**
	 * Whether a finger is held during play; passed each frame to walls.render and heli.render.
	 */
	private boolean isTouching;

	public enum GameState {
		/**
		 * state selects what render draws, what update checks and how onTouchEvent dispatches.
		 */
		INTRO, MAIN_MENU, SETTINGS, PLAY_GAME, GAME_RUNNING, PAUSED, GAME_OVER, SHOWING_TUTORIAL, RUNNING
	};

	/* Old and new GameState */
	public GameState oldState = GameState.INTRO;
	/**
	 * Both start at INTRO, so the first initStateObjects call only builds the Intro and recycles
	 * nothing.
	 */
	public GameState state = oldState;

	/* Game music */
	public MediaPlayer playerGameMusic = null;
	/* Sound effects */
	public MediaPlayer playerSoundEffect = null;

	/* Best score */
	private long bestScore;

	/* Best distance */
	private long bestDist;

	/* Enabling effects */
	private boolean enabledEffects;

	/* Enabling music */
	private boolean enabledMusic;

	/* Google play state */
	private boolean isGPlayConnected;

	/* Test if app is unlocked */
	private boolean unlockedApp;

	public MainGamePanel(Context context) {
		super(context);
		// Keep the context
		this.context = context;

		// Splitting setup into init keeps preference loading ahead of everything else.
		init();
	}

	/**
	 * getValues must run first because later code reads enabledMusic, enabledEffects and the best
	 * values it loads.
	 */
	private void init() {
		// Get preferences of saved values
		getValues();

		// Adding the callback (this) to the surface holder to intercept
		// events.
		getHolder().addCallback(this);

		// The thread is only constructed here; surfaceCreated starts it once a surface exists.
		thread = new MainThread(getHolder(), this);

		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		content = new Content(context);

		// load texts
		content.loadText();

		// Make MainGamePanel focusable so it can handle events
		setFocusable(true);
	}

	/* Load and get saved values */
	private void getValues() {
		// Giving me access to a values
		SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Getting values or setting default values
		bestDist = prefs.getLong("bestDistanceInt", 0);
		// Both best values fall back to 0 when the key has never been saved.
		bestScore = prefs.getLong("bestScoreInt", 0);
		// Getting values of effects and music
		enabledEffects = prefs.getBoolean("soundEffectsBool", true);
		enabledMusic = prefs.getBoolean("gameMusicBool", true);
		// Music and effects default to on, the unlocked flag to off.
		unlockedApp = prefs.getBoolean("unlockedBool", false);
	}

	/**
	 * Returns true only in MAIN_MENU, where it just blocks further touches through canTouched;
	 * every other state returns to the main menu and returns false. startThreadAgain sets
	 * canTouched back to true.
	 */
	public boolean backPressed() {
		boolean gameOn = true;

		if (state == GameState.MAIN_MENU) {
			canTouched = false;
		} else if (state == GameState.INTRO) {
			intro.isSoundPlaying = true;
			oldState = state;
			state = GameState.MAIN_MENU;
			changeStateGameMusic(enabledMusic, false);
			// Clearing the flag makes the next frame recycle the previous screen's bitmaps (chosen
			// by oldState) and build the menu.
			firstTimeInitialized = false;
			gameOn = false;
		} else {
			// Any other state, including SETTINGS and in-game states, goes straight back to the
			// menu.
			oldState = state;
			state = GameState.MAIN_MENU;
			// With oldState SETTINGS the menu music is not restarted, so backing out of settings
			// keeps the current track playing.
			changeStateGameMusic(enabledMusic, false);
			firstTimeInitialized = false;
			gameOn = false;
		}

		return gameOn;
	}

	/**
	 * Left empty because width and height come from display metrics instead.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// At this point the surface is created and we can safely start the game
		// loop
		if (thread.getState() == Thread.State.NEW) {
			thread.setRunning(true);
			thread.start();
			// start music for the current state
			changeStateGameMusic(enabledMusic, false);
		} else if (thread.getState() == Thread.State.TERMINATED) {
			startThreadAgain();
		} else if (thread.getState() == Thread.State.TIMED_WAITING) {

			startThreadAgain();
		}
	}

	/**
	 * Rebuilds the loop thread with oldState and state so it resumes the same screen, and
	 * re-enables touches disabled by backPressed.
	 */
	public void startThreadAgain() {
		// Create new thread with old and new values
		thread = new MainThread(getHolder(), this, oldState, state);
		thread.setRunning(true);
		thread.start();
		canTouched = true;
		// The intro plays no music, so music and the ad call are skipped there.
		if (state != GameState.INTRO) {
			changeStateGameMusic(enabledMusic, false);
			// A failed ad call or a context that is not MainActivity only prints a stack trace.
			try {
				((MainActivity) getContext()).callAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stop playing game music in all game statuses
		changeStateGameMusic(false, false);

		boolean retry = true;
		// join is retried after each interrupt, so this returns only once the game thread has
		// ended.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}

	}

	/**
	 * All coordinates are raw screen positions, matching the display metrics width and height.
	 * Returning true keeps the view receiving the rest of each gesture. While canTouched is false
	 * every event is swallowed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (canTouched) {
			// Any event with one pointer in these states marks a hold, including ACTION_UP; the
			// GAME_RUNNING up branch clears it again.
			if (state == GameState.GAME_RUNNING
					|| state == GameState.SHOWING_TUTORIAL
					|| state == GameState.GAME_OVER) {
				if (event.getPointerCount() == 1) {
					isTouching = true;
				}
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// delegating event handling to each screen and enabling
				// touches
				if (state == GameState.MAIN_MENU) {
					// Promo is tested first, so it wins over any menu button it overlaps; the
					// chain sets at most one flag per press.
					if (promo.checkCollision(event.getRawX(), event.getRawY())) {
						promo.isTouched = true;
					} else if (mainMenu.isCollidingTxt_Play(event.getRawX(),
							event.getRawY())) {
						mainMenu.isPlayTouched = true;
					} else if (mainMenu
							.isCollidingTxt_Sett(event.getRawX(), event.getRawY())) {
						mainMenu.isSettingsTouched = true;
					} else if (mainMenu.isCollidingTxt_Exit(event.getRawX(),
							event.getRawY())) {
						mainMenu.isExitTouched = true;
					} else if (mainMenu
							.isCollidingTxt_Fb(event.getRawX(), event.getRawY())) {
						mainMenu.isFbTouched = true;
					} else if (mainMenu.isCollidingWeb(event.getRawX(),
							event.getRawY())) {
						mainMenu.isWebTouched = true;
					} else if (mainMenu.isCollidingTwitter(event.getRawX(),
							event.getRawY())) {
						mainMenu.isTwitterTouched = true;
					} else if (mainMenu.isCollidingTxt_Rate(event.getRawX(),
							event.getRawY())) {
						mainMenu.isRateTouched = true;
					} else if (mainMenu.isCollidingGPlay(event.getRawX(),
							event.getRawY())) {
						mainMenu.isGPlayTouched = true;
					} else if (mainMenu.isCollidingAchiev(event.getRawX(),
							event.getRawY())) {
						mainMenu.isAchievTouched = true;
					} else if (mainMenu.isCollidingLeader(event.getRawX(),
							event.getRawY())) {
						mainMenu.isLeaderTouched = true;
					} else if (mainMenu
							.isCollidingAds(event.getRawX(), event.getRawY())) {
						mainMenu.isAdsTouched = true;
					}
				} else if (state == GameState.SETTINGS) {
					if (settings.isCollidingTxt_Back(event.getRawX(),
							event.getRawY())) {
						settings.isBackBtnTouched = true;
					} else if (settings.isCollidingTxt_ResetDist(
							event.getRawX(), event.getRawY())) {
						settings.isResetDistTouched = true;
					} else if (settings.isCollidingTxt_ResetScore(event
							.getRawX(), event.getRawY())) {
						settings.isResetScoreTouched = true;
					} else if (settings.isCollidingTxt_GameMusic(event.getRawX(),
							event.getRawY())) {
						settings.isGameMusicTouched = true;
					} else if (settings.isCollidingTxt_SoundEffects(event
							.getRawX(), event.getRawY())) {
						settings.isSoundEffectTouched = true;
					} else if (settings.isCollidingTxt_Lang(event.getRawX(),
							event.getRawY())) {
						settings.isLangTouched = true;
					}
				} else if (state == GameState.SHOWING_TUTORIAL) {
					// score is still null until initStateObjects has built the game objects, so an
					// early tap cannot dereference it.
					if (score != null
							&& score.isCollidingTxt_Menu(event.getRawX(),
									event.getRawY())) {
						score.isBtnMenuTouched = true;
					} else if (explosion != null) {
						// This is reached only once explosion is non-null, which happens after
						// initStateObjects has built the game objects. An earlier tap is ignored
						// instead of reaching sprites that do not exist yet. Any tap outside the
						// menu button resets every sprite and starts the run on ACTION_DOWN.
						heli.setDefaultPos();
						heli.state = State.RUNNING;
						walls.setDefaultValues();
						walls.state = State.RUNNING;
						score.setDefaultValues();
						score.state = State.RUNNING;
						randomWall.setDefaultValues();
						randomWall.state = State.RUNNING;
						cloud.setDefaultValues();
						cloud.state = State.RUNNING;
						coin.setDefaultValues();
						coin.state = State.RUNNING;
						enemyItem.setDefaultValues();
						enemyItem.state = State.RUNNING;
						explosion.setDefaultValues();
						explosion.state = State.WAITING;
						state = GameState.GAME_RUNNING;
					}
				} else if (state == GameState.PAUSED) {
					// Same reset as starting from the tutorial: any tap off the menu button
					// restarts the run immediately.
					if (score.isCollidingTxt_Menu(event.getRawX(),
							event.getRawY())) {
						score.isBtnMenuTouched = true;
					} else if (explosion != null) {
						heli.setDefaultPos();
						heli.state = State.RUNNING;
						walls.setDefaultValues();
						walls.state = State.RUNNING;
						score.setDefaultValues();
						score.state = State.RUNNING;
						randomWall.setDefaultValues();
						randomWall.state = State.RUNNING;
						cloud.setDefaultValues();
						cloud.state = State.RUNNING;
						coin.setDefaultValues();
						coin.state = State.RUNNING;
						enemyItem.setDefaultValues();
						enemyItem.state = State.RUNNING;
						explosion.setDefaultValues();
						explosion.state = State.WAITING;
						state = GameState.GAME_RUNNING;
					}
				} else if (state == GameState.GAME_OVER) {
					// Only records which button was pressed; the decision is made on ACTION_UP.
					if (score.isCollidingTxt_Menu(event.getRawX(),
							event.getRawY())) {
						score.isBtnMenuTouched = true;
					} else if (gameOver.isCollidingYes(event.getRawX(),
							event.getRawY())) {
						gameOver.isYesTouched = true;
					} else if (gameOver.isCollidingNo(event.getRawX(),
							event.getRawY())) {
						gameOver.isNoTouched = true;
					}
				} else if (state == GameState.GAME_RUNNING) {
					if (score.isCollidingTxt_Menu(event.getRawX(),
							event.getRawY())) {
						score.isBtnMenuTouched = true;
					} else {
						// Cleared when the press starts elsewhere, so a later release over the
						// menu button does not count as a press.
						score.isBtnMenuTouched = false;
					}
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// Moving finger outside the menu button keeps touching
				if (score != null
						&& (!score.isCollidingTxt_Menu(event.getRawX(),
								event.getRawY()))
						&& (state != GameState.SHOWING_TUTORIAL && state != GameState.GAME_OVER)) {
					isTouching = true;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// delegating event handling to each screen and disabling
				// touches
				if (state == GameState.MAIN_MENU) {
					// Each button acts only if the release is inside it and its own down flag is
					// set, so sliding from one button to another triggers nothing.
					if (promo.checkCollision(event.getRawX(), event.getRawY())
							&& promo.isTouched)
						promo.finishCollision();
					else if (mainMenu.isCollidingTxt_Play(event.getRawX(),
							event.getRawY()) && mainMenu.isPlayTouched) {
						playEffect(R.raw.select);
						// Clears any hold before the tutorial so the run does not start with the
						// finger counted as down.
						isTouching = false;
						oldState = state;
						state = GameState.SHOWING_TUTORIAL;
						// The state is already SHOWING_TUTORIAL here, so this switches to the game
						// track.
						changeStateGameMusic(enabledMusic, false);
						firstTimeInitialized = false;
					} else if (mainMenu.isCollidingTxt_Sett(event.getRawX(),
							event.getRawY()) && mainMenu.isSettingsTouched) {
						playEffect(R.raw.select);
						oldState = state;
						state = GameState.SETTINGS;
						// No music call, so the menu track keeps playing in settings.
						firstTimeInitialized = false;
					} else if (mainMenu.isCollidingTxt_Exit(event.getRawX(),
							event.getRawY()) && mainMenu.isExitTouched) {
						playEffect(R.raw.select);
						((MainActivity) getContext()).finish();
					} else if (mainMenu.isCollidingTxt_Fb(event.getRawX(),
							event.getRawY()) && mainMenu.isFbTouched) {
						playEffect(R.raw.select);
						// The cast assumes the view's context is MainActivity.
						if (getContext() != null)
							((MainActivity) getContext()).callFbIntent();
					} else if (mainMenu.isCollidingTwitter(event.getRawX(),
							event.getRawY()) && mainMenu.isTwitterTouched) {
						playEffect(R.raw.select);
						if (getContext() != null)
							((MainActivity) getContext())
									.openWebLink("https://twitter.com/sample_dev");
					} else if (mainMenu.isCollidingWeb(event.getRawX(),
							event.getRawY()) && mainMenu.isWebTouched) {
						playEffect(R.raw.select);
						if (getContext() != null)
							((MainActivity) getContext())
									.openWebLink("http://www.studio.example");
					} else if (mainMenu.isCollidingTxt_Rate(event.getRawX(),
							event.getRawY()) && mainMenu.isRateTouched) {
						playEffect(R.raw.select);
						if (getContext() != null)
							((MainActivity) getContext()).callRateIntent();
					} else if (mainMenu.isCollidingGPlay(event.getRawX(),
							event.getRawY()) && mainMenu.isGPlayTouched) {
						playEffect(R.raw.select);
						if (getContext() != null)
							((MainActivity) getContext()).changeGamesState();
					} else if (mainMenu.isCollidingLeader(event.getRawX(),
							event.getRawY()) && mainMenu.isLeaderTouched) {
						playEffect(R.raw.select);
						if (getContext() != null)
							((MainActivity) getContext())
									.startLeaderBoardIntent();
					} else if (mainMenu.isCollidingAds(event.getRawX(),
							event.getRawY()) && mainMenu.isAdsTouched) {
						playEffect(R.raw.select);
						if (getContext() != null)
							((MainActivity) getContext()).startUnlockingApp();
					} else if (mainMenu.isCollidingAchiev(event.getRawX(),
							event.getRawY()) && mainMenu.isAchievTouched) {
						playEffect(R.raw.select);
						if (getContext() != null)
							((MainActivity) getContext())
									.startAchievementIntent();
					}

					// Setting all boolean values for touching to false
					promo.isTouched = false;
					mainMenu.isPlayTouched = false;
					mainMenu.isSettingsTouched = false;
					mainMenu.isExitTouched = false;
					mainMenu.isFbTouched = false;
					mainMenu.isRateTouched = false;
					mainMenu.isDeveloperTouched = false;
					mainMenu.isGPlayTouched = false;
					mainMenu.isLeaderTouched = false;
					mainMenu.isTwitterTouched = false;
					mainMenu.isWebTouched = false;
					mainMenu.isAchievTouched = false;
					mainMenu.isAdsTouched = false;
				} else if (state == GameState.PAUSED) {
					if (score.isCollidingTxt_Menu(event.getRawX(),
							event.getRawY()) && score.isBtnMenuTouched) {
						playEffect(R.raw.select);
						oldState = state;
						state = GameState.MAIN_MENU;
						changeStateGameMusic(enabledMusic, false);
						firstTimeInitialized = false;
					}

					score.isBtnMenuTouched = false;
				} else if (state == GameState.GAME_OVER) {
					if (score.isCollidingTxt_Menu(event.getRawX(),
							event.getRawY()) && score.isBtnMenuTouched) {
						playEffect(R.raw.select);
						oldState = state;
						state = GameState.MAIN_MENU;
						changeStateGameMusic(enabledMusic, false);
						firstTimeInitialized = false;
					} else if (gameOver.isCollidingYes(event.getRawX(),
							event.getRawY()) && gameOver.isYesTouched) {
						// Restart reuses the objects built for the tutorial instead of rebuilding
						// them, and makes no music call, so the game track keeps running.
						if (explosion != null) {
							heli.setDefaultPos();
							heli.state = State.RUNNING;
							// Unlike the tutorial start, the restart also sets momentum to -5 and
							// clears isTouching so the tap that chose Yes is not read as a hold.
							heli.momentum = -5;
							isTouching = false;
							walls.setDefaultValues();
							walls.state = State.RUNNING;
							score.setDefaultValues();
							score.state = State.RUNNING;
							randomWall.setDefaultValues();
							randomWall.state = State.RUNNING;
							cloud.setDefaultValues();
							cloud.state = State.RUNNING;
							coin.setDefaultValues();
							coin.state = State.RUNNING;
							enemyItem.setDefaultValues();
							enemyItem.state = State.RUNNING;
							explosion.setDefaultValues();
							explosion.state = State.WAITING;
							// firstTimeInitialized stays true, so initStateObjects does not run
							// and the current objects stay in use.
							state = GameState.GAME_RUNNING;
						}
					} else if (gameOver.isCollidingNo(event.getRawX(),
							event.getRawY()) && gameOver.isNoTouched) {
						playEffect(R.raw.select);
						oldState = state;
						state = GameState.MAIN_MENU;
						changeStateGameMusic(enabledMusic, false);
						firstTimeInitialized = false;
					}

					// All three game-over flags are reset after every release.
					score.isBtnMenuTouched = false;
					gameOver.isNoTouched = false;
					gameOver.isYesTouched = false;
				} else if (state == GameState.SETTINGS) {
					if (settings.isCollidingTxt_Back(event.getRawX(),
							event.getRawY()) && settings.isBackBtnTouched) {
						playEffect(R.raw.select);
						// No music call, so the menu track that played through settings continues.
						oldState = state;
						state = GameState.MAIN_MENU;
						firstTimeInitialized = false;
					} else if (settings.isCollidingTxt_ResetDist(
							event.getRawX(), event.getRawY())
							&& settings.isResetDistTouched) {
						playEffect(R.raw.reset);
						settings.resettingDist = false;
						// The panel's cached best distance is zeroed alongside the Settings reset.
						bestDist = 0;
						settings.resetDistance();
					} else if (settings.isCollidingTxt_ResetScore(
							event.getRawX(), event.getRawY())
							&& settings.isResetScoreTouched) {
						playEffect(R.raw.reset);
						settings.resettingScore = false;
						bestScore = 0;
						settings.resetScore();
					} else if (settings.isCollidingTxt_GameMusic(event.getRawX(),
							event.getRawY()) && settings.isGameMusicTouched) {
						playEffect(R.raw.select);
						// The toggle returns the new setting; turnedOn true forces the main menu
						// track when music is now on, or stops playback when it is off.
						enabledMusic = settings.changeGameMusicEnabled();
						changeStateGameMusic(enabledMusic, true);
					} else if (settings.isCollidingTxt_Lang(event.getRawX(),
							event.getRawY()) && settings.isLangTouched) {
						playEffect(R.raw.select);
						settings.changeLang();
					} else if (settings.isCollidingTxt_SoundEffects(
							event.getRawX(), event.getRawY())
							&& settings.isSoundEffectTouched) {
						// Toggled before the click sound, so turning effects off is silent and
						// turning them on is heard.
						enabledEffects = settings.changeSoundEffectEnabled();
						playEffect(R.raw.select);
					} else if (settings.isCollidingTxt_Sprite(event.getRawX(),
							event.getRawY())) {
						playEffect(R.raw.select);
					}

					settings.isBackBtnTouched = false;
					settings.isResetScoreTouched = false;
					settings.isResetDistTouched = false;
					settings.isSoundEffectTouched = false;
					settings.isGameMusicTouched = false;
					settings.isLangTouched = false;
				} else if (state == GameState.SHOWING_TUTORIAL) {
				 // Because ACTION_DOWN already switches to GAME_RUNNING once objects exist, the
				 // matching release normally lands in the GAME_RUNNING branch; this reset runs
				 // only if the tutorial is still the state on release.
				 if (score.isCollidingTxt_Menu(event.getRawX(),
							event.getRawY()) && score.isBtnMenuTouched) {
						playEffect(R.raw.select);
						oldState = state;
						state = GameState.MAIN_MENU;
						changeStateGameMusic(enabledMusic, false);
						firstTimeInitialized = false;
					} else if (explosion != null && heli != null) {
						heli.setDefaultPos();
						heli.state = State.RUNNING;
						walls.setDefaultValues();
						walls.state = State.RUNNING;
						score.setDefaultValues();
						score.state = State.RUNNING;
						randomWall.setDefaultValues();
						randomWall.state = State.RUNNING;
						cloud.setDefaultValues();
						cloud.state = State.RUNNING;
						coin.setDefaultValues();
						coin.state = State.RUNNING;
						enemyItem.setDefaultValues();
						enemyItem.state = State.RUNNING;
						explosion.setDefaultValues();
						explosion.state = State.WAITING;
						state = GameState.GAME_RUNNING;
					}

					score.isBtnMenuTouched = false;
				} else if (state == GameState.GAME_RUNNING) {
					if (score.isCollidingTxt_Menu(event.getRawX(),
							event.getRawY()) && score.isBtnMenuTouched) {
						playEffect(R.raw.select);
						oldState = state;
						state = GameState.MAIN_MENU;
						changeStateGameMusic(enabledMusic, false);
						firstTimeInitialized = false;
					} else {
						// Lifting the finger anywhere but on a pressed menu button ends the hold.
						isTouching = false;
					}

					score.isBtnMenuTouched = false;
				} 
			}
		}
		// Consumed even when touches are disabled.
		return true;
	}

	/* Changing Google Play connected state */
	public void changeGPlayState(boolean connected) {
		// Read by render and passed to mainMenu.render.
		isGPlayConnected = connected;
	}

	/* Turning on Unlocked state */
	public void changeUnlockedState(boolean unlocked) {
		// Also passed to mainMenu.render each frame; set from outside this class.
		unlockedApp = unlocked;
	}

	/* Plays the unlock sound effect */
	public void playUnlockEffect() {
		playEffect(R.raw.finish);
	}

	/**
	 * Each call stops and releases the previous effect player and creates a new one, so a new
	 * effect cuts off one still playing. When effects are off nothing happens and the old player
	 * is left untouched.
	 */
	private void playEffect(int nameSound) {
		// play the sound effect if effects are enabled
		if (enabledEffects) {
			if (playerSoundEffect != null) {
				if (playerSoundEffect.isPlaying()) {
					playerSoundEffect.stop();
				}
				playerSoundEffect.release();
			}

			playerSoundEffect = MediaPlayer.create(context, nameSound);
			playerSoundEffect.setLooping(false);
			playerSoundEffect.setVolume(DEFAULT_VOLUME_EFFECT,
					DEFAULT_VOLUME_EFFECT);
			// Rewinds to the start before playback.
			playerSoundEffect.seekTo(0);
			playerSoundEffect.start();
		}
	}

	/* Method for starting game music according to game status and music enabled */
	public void changeStateGameMusic(boolean musicEnabled, boolean turnedOn) {

		// If music is enabled we need to decide which music needs to be played
		if (musicEnabled) { // Turning on game music and choosing the right one
			// turnedOn forces the main menu track. Otherwise MAIN_MENU plays the menu track except
			// when arriving from SETTINGS, where the track already playing is kept; tutorial,
			// running and game over play the game track; INTRO, SETTINGS and PAUSED leave the
			// player as it is. Example: the tutorial starts the game track, a crash makes no call,
			// and the restart after game over makes no call either, so one track loops across the
			// whole session.
			if (turnedOn) {
				playMusic(R.raw.music_mainmenu);
			} else {
				if (state == GameState.MAIN_MENU) {
					if (oldState != GameState.SETTINGS)
						playMusic(R.raw.music_mainmenu);
				} else if (state == GameState.GAME_RUNNING
						|| state == GameState.SHOWING_TUTORIAL
						|| state == GameState.GAME_OVER)
					playMusic(R.raw.music_playgame);
			}
		} else // stopping music on MainGamePanel
		{
			// Stopped but not released; the next playMusic resets and releases this player before
			// creating another.
			if (playerGameMusic != null && playerGameMusic.isPlaying()) {
				playerGameMusic.stop();
			}
		}
	}

	/* Method for playing game music */
	private void playMusic(int resourceID) {
		// release the previous music player
		if (playerGameMusic != null) {
			// The old player is reset and released before being replaced, so at most one music
			// player is held at a time.
			playerGameMusic.reset();
			playerGameMusic.release();
		}
		// start the given music looped
		playerGameMusic = MediaPlayer.create(context, resourceID);
		// Music loops until stopped or replaced.
		playerGameMusic.setLooping(true);
		playerGameMusic.setVolume(DEFAULT_VOLUME_MUSIC, DEFAULT_VOLUME_MUSIC);
		playerGameMusic.seekTo(0);
		playerGameMusic.start();
	}

	/* Render method for MainGamePanel */
	public void render(Canvas canvas) {
		// Any exception during drawing is swallowed, so a frame whose objects are not ready just
		// stops drawing at that point.
		try {
			// Whichever of render or update runs first after a screen change builds the objects;
			// here the flag is set before building, in update after.
			if (!firstTimeInitialized) {
				firstTimeInitialized = true;
				initStateObjects();
			}

			canvas.drawColor(COLOR_BACK);
			if (state == GameState.INTRO) {
				if (intro != null) {
					intro.render(canvas);
				}
			} else if (state == GameState.MAIN_MENU) {
				// Menu and promo are created together, so both are checked before drawing.
				if (mainMenu != null && promo != null) {
					mainMenu.render(canvas, isGPlayConnected, unlockedApp);
					promo.render(canvas);
				}
			} else if (state == GameState.SETTINGS) {
				if (settings != null) {
					settings.render(canvas);
				}
			} else if (state == GameState.PAUSED) {
				// The paused view draws the game without the random wall.
				cloud.render(canvas, score.getDistance());
				coin.render(canvas, score.getDistance());
				enemyItem.render(canvas, score.getDistance());
				walls.render(canvas, isTouching);
				heli.render(canvas, isTouching);
				score.render(canvas);
			} else if (state == GameState.GAME_RUNNING) {
				cloud.render(canvas, score.getDistance());
				coin.render(canvas, score.getDistance());
				enemyItem.render(canvas, score.getDistance());
				// The random wall also receives the helicopter's vertical position.
				randomWall.render(canvas, score.getDistance(), heli.posY);
				walls.render(canvas, isTouching);
				heli.render(canvas, isTouching);
				score.render(canvas);
			} else if (state == GameState.SHOWING_TUTORIAL) {
				// Tutorial objects are created on the first call after entering the state; until
				// then only the background is drawn.
				if (walls != null) {
					cloud.render(canvas, score.getDistance());
					walls.render(canvas, isTouching);
					heli.render(canvas, isTouching);
					score.render(canvas);
					touchHelp.render(canvas);
				}
			} else if (state == GameState.GAME_OVER) {
				cloud.render(canvas, score.getDistance());
				coin.render(canvas, score.getDistance());
				enemyItem.render(canvas, score.getDistance());
				randomWall.render(canvas, score.getDistance(), heli.posY);
				walls.render(canvas, isTouching);
				// After a crash the explosion is drawn at the helicopter's rectangle and the
				// helicopter itself is not drawn.
				explosion.render(canvas, heli.getHeliRect());
				gameOver.render(canvas);
				score.render(canvas);
			}
		} catch (Exception e) {

		}
	}

	public void update() {
		if (!firstTimeInitialized) {
			initStateObjects();
			firstTimeInitialized = true;
		}

		if (state == GameState.INTRO) {
			// Once the intro reports finished, the menu is entered and built on the next call.
			if (intro != null && intro.isFinished()) {
				oldState = state;
				state = GameState.MAIN_MENU;
				changeStateGameMusic(enabledMusic, false);
				firstTimeInitialized = false;
			}

		} else if (state == GameState.MAIN_MENU) {

		} else if (state == GameState.SHOWING_TUTORIAL) {

		} else if (state == GameState.GAME_RUNNING) {
			// check collision with upper and lower walls
			if (heli.state == State.RUNNING) {
				// Only checked while the helicopter is RUNNING; each later check re-tests this, so
				// after a crash the remaining checks are skipped and heliCrashed runs at most once
				// per update.
				Rect heliRect = heli.getHeliRect();

				for (Rect rectWall : this.walls.getWalls()) {
					// The lower wall mirrors the upper one: it spans from height - wallMaxHeight +
					// bottom to height. Example: height 1000, wallMaxHeight 200 and an upper wall
					// bottom of 50 give a lower wall from 850 to 1000.
					Rect wallRectDown = new Rect(rectWall.left,
							this.walls.height - this.walls.wallMaxHeight
									+ rectWall.bottom, rectWall.right,
							this.walls.height);

					if (heliRect.intersect(rectWall)
							|| heliRect.intersect(wallRectDown)) {
						heliCrashed();
						// One hit is enough, so the remaining walls are not tested.
						break;
					}
				}
			}

			// check collision with random wall
			if (heli.state == State.RUNNING) {
				Rect heliRect = heli.getHeliRect();
				if (heliRect.intersect(randomWall.randomRect)) {
					heliCrashed();
				}
			}

			// Check collision with upper and lower game borders
			if (heli.state == State.RUNNING) {
				// Leaving the screen above 0 or below the display height counts as a crash.
				if (heli.getHeliRect().top < 0
						|| heli.getHeliRect().bottom > height) {
					heliCrashed();
				}
			}

			// Collision with enemy item
			if (heli.state == State.RUNNING) {
				Rect heliRect = heli.getHeliRect();
				if (heliRect.intersect(enemyItem.enemyRectPos)) {
					heliCrashed();
					// The enemy is hidden after the hit.
					enemyItem.isShowing = false;
				}
			}

			// Collision with a coin
			if (heli.state == State.RUNNING) {
				Rect heliRect = heli.getHeliRect();
				// If coin is consumed rectangle is null and no exception is
				// thrown
				if (coin.coinRectPos != null
						&& heliRect.intersect(coin.coinRectPos)
						&& coin.isShowing) {
					// Add the coin's value to the score and play sound effect
					score.addScore(coin.wasConsumed());
					playEffect(R.raw.pick);
				}
			}
		}

	}

	/**
	 * Runs once per screen change. MAIN_MENU first recycles the bitmaps of the screen named by
	 * oldState, then builds the menu; SETTINGS and SHOWING_TUTORIAL free the menu's bitmaps when
	 * coming from it. GAME_RUNNING, GAME_OVER and PAUSED build nothing and reuse the tutorial's
	 * objects.
	 */
	private void initStateObjects() {
		if (state == GameState.INTRO) {
			intro = new Intro(this.context);
			intro.changeState();
		} else if (state == GameState.MAIN_MENU) {
			if (oldState == GameState.INTRO) {
				// Example: GAME_OVER to MAIN_MENU recycles score, heli, cloud, coin, enemyItem and
				// explosion before the menu is created.
				intro.recycleBitmap();
			} else if (oldState == GameState.SHOWING_TUTORIAL) {
				score.recycleBitmap();
				heli.recycleBitmap();
				touchHelp.recycleBitmap();
			} else if (oldState == GameState.SETTINGS) {
				settings.recycleBitmap();
			} else if (oldState == GameState.GAME_RUNNING || oldState == GameState.GAME_OVER) {
				score.recycleBitmap();
				heli.recycleBitmap();
				cloud.recycleBitmap();
				coin.recycleBitmap();
				enemyItem.recycleBitmap();
				explosion.recycleBitmap();
			}

			mainMenu = new MainMenu(this.context);
			promo = new Promo(this.context);
			// Each activity call has its own try so one failure does not stop the others; all
			// three run every time the menu is rebuilt.
			try {
				((MainActivity) getContext()).callAd();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				((MainActivity) getContext()).unlockRunAchievement();
			} catch (Exception e) {

			}
			try {
				((MainActivity) getContext()).checkRate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (state == GameState.SETTINGS) {
			if (oldState == GameState.MAIN_MENU) {
				mainMenu.recycleBitmap();
				promo.recycleBitmap();
			}

			settings = new Settings(this.context);
		} else if (state == GameState.SHOWING_TUTORIAL) {
			if (oldState == GameState.MAIN_MENU) {
				mainMenu.recycleBitmap();
				promo.recycleBitmap();
			}
			// Every entry to the tutorial builds a fresh set of game objects, so a new run starts
			// from their constructors.
			score = new Score(this.context);
			walls = new Wall(this.context);
			randomWall = new RandomWall(this.context);
			cloud = new Cloud(this.context);
			coin = new Coin(this.context);
			enemyItem = new EnemyItem(this.context);
			heli = new Heli(this.context);
			touchHelp = new TouchHelp(this.context);
			explosion = new Explosion(this.context);
			gameOver = new GameOver(this.context);

			// Everything waits except the touch hint, which runs until the first tap starts the
			// game.
			heli.state = State.WAITING;
			walls.state = State.WAITING;
			score.state = State.WAITING;
			randomWall.state = State.WAITING;
			cloud.state = State.WAITING;
			coin.state = State.WAITING;
			enemyItem.state = State.WAITING;
			touchHelp.state = State.RUNNING;
			explosion.state = State.WAITING;

			state = GameState.SHOWING_TUTORIAL;
		}
	}

	/**
	 * Plays the explosion, has the game-over screen and best values updated, freezes the sprites,
	 * starts the explosion and enters GAME_OVER without clearing firstTimeInitialized, so the play
	 * objects stay in place for the game-over drawing.
	 */
	private void heliCrashed() {
		playEffect(R.raw.explosion);
		gameOver.setDefaultValues();
		score.setBestValues();
		heli.state = State.CRASHED;
		walls.state = State.WAITING;
		explosion.state = State.RUNNING;
		randomWall.state = State.WAITING;
		score.state = State.WAITING;
		cloud.state = State.WAITING;
		coin.state = State.WAITING;
		enemyItem.state = State.WAITING;
		state = GameState.GAME_OVER;
		// The activity calls are each guarded, and failures are ignored without a trace.
		try {
			((MainActivity) getContext()).incrementCounter("crashCounter");
		} catch (Exception e) {

		}
		try {
			((MainActivity) getContext()).unlockCrashAchievement();
		} catch (Exception e) {

		}
	}
}
