/*
 * Runs a helicopter game on a SurfaceView in which the player sprite must avoid terrain, an
 * obstacle, an enemy and the screen edges while collecting pickups. The current screen is held in
 * a small state machine. A transition sets previousState and state and clears needsInit; the next
 * update or render call then runs switchScreen, which frees what the old screen held and builds
 * the new one. Gameplay objects are created together on entering the tutorial and are reset, not
 * rebuilt, for each run and restart. Effects and music each use one MediaPlayer that is released
 * and recreated per sound, and the surface callbacks start and join the loop thread.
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
import com.elvotor.helicopter.entity.CloudSprite;
import com.elvotor.helicopter.entity.EnemySprite;
import com.elvotor.helicopter.entity.ExplosionSprite;
import com.elvotor.helicopter.entity.HelicopterSprite;
import com.elvotor.helicopter.entity.HintOverlay;
import com.elvotor.helicopter.entity.Obstacle;
import com.elvotor.helicopter.entity.PickupSprite;
import com.elvotor.helicopter.entity.PromoBanner;
import com.elvotor.helicopter.entity.ScoreBoard;
import com.elvotor.helicopter.entity.Sprite;
import com.elvotor.helicopter.entity.Terrain;
import com.elvotor.helicopter.locale.LocaleStrings;
import com.elvotor.helicopter.menu.MenuView;
import com.elvotor.helicopter.menu.OptionsMenu;
import com.elvotor.helicopter.menu.RestartScreen;
import com.elvotor.helicopter.menu.SplashScreen;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Also cast to MainActivity for the activity hooks; every such cast inside a try block has its
     * failure caught.
     */
    private final Context context;
    private GameLoopThread gameThread;
    private ScoreBoard hud;
    /**
     * True while a finger is held during play; it is passed to the terrain and player draw calls
     * and is cleared on release during a run, on entering the tutorial from the menu and on a
     * restart from the game over screen.
     */
    private boolean touching;
    /**
     * Display height in pixels, read once at construction; update crashes the player when its
     * bounds leave the range 0 to this value.
     */
    private int screenHeight;
    /**
     * Screen objects are created by switchScreen when their state is entered, and the ones for the
     * screen being left are recycled there, so any of them may be null until its state has been
     * entered once.
     */
    private SplashScreen introScreen;
    private MenuView mainMenuScreen;
    private OptionsMenu settingsScreen;
    private RestartScreen gameOverScreen;
    private HintOverlay tutorial;
    private Terrain terrain;
    private Obstacle obstacle;
    private CloudSprite cloud;
    private PickupSprite pickups;
    private ExplosionSprite explosion;
    private HelicopterSprite player;
    private EnemySprite enemy;
    private PromoBanner promo;
    /**
     * When false, the next update or render call runs switchScreen for the current state and then
     * sets it true. Every screen transition clears it, while crash and the start of a run leave it
     * set so the live game objects are kept.
     */
    private boolean needsInit;
    /**
     * Holds the most recent sound effect; playEffect stops and releases it before creating the
     * next, so a new effect cuts off the one before it.
     */
    public MediaPlayer effectPlayer = null;
    /**
     * Holds the looping background track; playMusic replaces it and updateMusic stops it when
     * music is off.
     */
    public MediaPlayer musicPlayer = null;
    /**
     * Screens and phases the view switches between; render, update and onTouchEvent each branch on
     * the current value.
     */
    public enum GameState {
        INTRO,
        MAIN_MENU,
        SETTINGS,
        PLAY_GAME,
        GAME_RUNNING,
        PAUSED,
        GAME_OVER,
        SHOWING_TUTORIAL,
        RUNNING
    }
    /**
     * The screen now showing. previousState keeps the one left at the last transition, which
     * switchScreen uses to pick what to recycle and updateMusic uses to avoid restarting the menu
     * track after settings.
     */
    public GameState state = GameState.INTRO;
    public GameState previousState = GameState.INTRO;
    /**
     * signedIn and unlocked are only passed to the main menu's draw call; both can be set from
     * outside through their setters, and unlocked is also read from preferences at startup.
     */
    private boolean signedIn;
    /**
     * Cleared by onBack on the main menu and set again by startThread; while false, onTouchEvent
     * ignores every event but still returns true.
     */
    private boolean touchEnabled = true;
    /**
     * Both audio flags come from preferences in getValues and are replaced by the values the
     * settings screen returns when they are toggled.
     */
    private boolean soundEffectsOn;
    private boolean musicOn;
    private boolean unlocked;
    public static LocaleStrings strings;

    /**
     * initialize reads preferences, registers this view for surface callbacks and constructs the
     * first loop thread, which surfaceCreated starts once the surface exists.
     */
    public GameView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    /**
     * Releasing the earlier player before creating the new one keeps at most one effect player
     * alive, so rapid taps cut the previous sound short instead of stacking players. Each effect
     * plays once at 0.8 volume per channel.
     */
    private void playEffect(int effect){
        if(soundEffectsOn) {
            if(effectPlayer != null)
            {
                if(effectPlayer.isPlaying())
                {
                    effectPlayer.stop();
                }
                effectPlayer.release();
            }
            effectPlayer = MediaPlayer.create(context, effect);
            effectPlayer.setLooping(false);
            effectPlayer.setVolume(0.8f, 0.8f);
            effectPlayer.seekTo(0);
            effectPlayer.start();
        }
    }

    /**
     * Unlike playEffect this does not check the music flag; its callers do. The old player is
     * reset and released so only one music player exists, and the new track loops at 0.6 volume, a
     * little below effects at 0.8.
     */
    private void playMusic(int resId){
        if(musicPlayer!=null) {
            musicPlayer.reset();
            musicPlayer.release();
        }
        musicPlayer =  MediaPlayer.create(context, resId);
        musicPlayer.setLooping(true);
        musicPlayer.setVolume(0.6f, 0.6f);
        musicPlayer.seekTo(0);
        musicPlayer.start();
    }

    /**
     * Ends a run: the effect plays, the restart screen is reset and the hud saves its result, then
     * sprites go to WAITING, the explosion to RUNNING and the view to GAME_OVER. needsInit is left
     * set, so the game objects survive for a restart.
     */
    private void crash(){
        playEffect(R.raw.explosion);
        gameOverScreen.reset();
        hud.saveAndReport();
        player.state = Sprite.State.CRASHED;
        terrain.state = Sprite.State.WAITING;
        explosion.state = Sprite.State.RUNNING;
        obstacle.state = Sprite.State.WAITING;
        hud.phase = Sprite.State.WAITING;
        cloud.state = Sprite.State.WAITING;
        pickups.state = Sprite.State.WAITING;
        enemy.state = Sprite.State.WAITING;
        state = GameState.GAME_OVER;
        // Each activity call sits in its own try, so a failure, including a ClassCastException
        // when the context is not a MainActivity, does not skip the calls after it; the first
        // prints its stack trace and the other two are silent.
        try {
            ((MainActivity) getContext()).scheduleInterstitial();
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            ((MainActivity)getContext()).incrementCounter("crashCounter");
        }catch (Exception e){}
        try{
            ((MainActivity)getContext()).checkCrashAchievements();
        }catch (Exception e){}
    }

    /**
     * getValues runs first so the audio flags are set before any music call. No screen objects are
     * built here; since needsInit starts false, the first update or render builds the intro.
     */
    private void initialize(){
        getValues();
        getHolder().addCallback(this);
        gameThread = new GameLoopThread(getHolder(), this);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // strings is static, so each new GameView replaces the strings shared by every user of the
        // field.
        strings = new LocaleStrings(context);
        strings.loadStrings();
        setFocusable(true);
    }

    /**
     * Builds the objects for the current state and, for MAIN_MENU, SETTINGS and SHOWING_TUTORIAL,
     * first recycles those of previousState. GAME_RUNNING and GAME_OVER have no branch and rely on
     * objects built for the tutorial. Example: leaving a run through the menu button sets
     * previousState GAME_RUNNING and state MAIN_MENU, so the hud, player, cloud, pickups, enemy
     * and explosion are recycled and a new menu and promo banner are built.
     */
    private void switchScreen(){
        if(state == GameState.INTRO){
            // The splash is built each time INTRO is entered, and the activity's interstitial is
            // scheduled at the same point.
            introScreen = new SplashScreen(context);
            introScreen.setup();
            try {
                ((MainActivity) getContext()).scheduleInterstitial();
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if(state == GameState.MAIN_MENU){
            if(previousState == GameState.INTRO){
                introScreen.recycleLogo();
            }else if(previousState == GameState.SHOWING_TUTORIAL){
                // Recycling frees the bitmaps these objects hold, but the fields keep their
                // references until the next tutorial entry replaces them.
                hud.recycleBitmaps();
                player.recycle();
                tutorial.recycleBitmaps();
            }else if(previousState == GameState.SETTINGS){
                settingsScreen.recycleBitmaps();
            }else if(previousState == GameState.GAME_RUNNING){
                hud.recycleBitmaps();
                player.recycle();
                cloud.recycle();
                pickups.recycle();
                enemy.recycle();
                explosion.recycle();
            }
            // The menu and banner are built fresh on each entry; then the activity's achievement
            // and rate-attempt hooks run, each guarded so that a failure is ignored or only
            // printed.
            mainMenuScreen = new MenuView(context);
            promo = new PromoBanner(context);
            try{
                ((MainActivity)getContext()).checkRunAchievements();
            }catch (Exception e){

            }
            try {
                ((MainActivity) getContext()).countRateAttempts();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(state == GameState.SETTINGS){
            if(previousState == GameState.MAIN_MENU){
                mainMenuScreen.recycle();
                promo.release();
            }
            settingsScreen = new OptionsMenu(context);
        }
        else if(state == GameState.SHOWING_TUTORIAL){
            if(previousState == GameState.MAIN_MENU){
                mainMenuScreen.recycle();
                promo.release();
            }
            // Entering the tutorial is the only place these gameplay objects are created, so each
            // tutorial entry builds a new set, and every run and restart after it reuses that set.
            // All start idle except the tutorial overlay.
            hud = new ScoreBoard(context);
            terrain = new Terrain(context);
            obstacle = new Obstacle(context);
            cloud = new CloudSprite(context);
            pickups = new PickupSprite(context);
            enemy = new EnemySprite(context);
            player = new HelicopterSprite(context);
            tutorial = new HintOverlay(context);
            explosion = new ExplosionSprite(context);
            gameOverScreen = new RestartScreen(context);
            player.state = Sprite.State.WAITING;
            terrain.state = Sprite.State.WAITING;
            hud.phase = Sprite.State.WAITING;
            obstacle.state = Sprite.State.WAITING;
            cloud.state = Sprite.State.WAITING;
            pickups.state = Sprite.State.WAITING;
            enemy.state = Sprite.State.WAITING;
            tutorial.phase = Sprite.State.RUNNING;
            explosion.state = Sprite.State.WAITING;
            state = GameState.SHOWING_TUTORIAL;
        }
    }


    private void getValues(){
        // Missing keys default to effects on, music on and not unlocked.
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        soundEffectsOn = settings.getBoolean("soundEffectsBool", true);
        musicOn = settings.getBoolean("gameMusicBool", true);
        unlocked = settings.getBoolean("unlockedBool", false);
    }

    /**
     * Draws one frame for the current state. Like update, it first runs switchScreen when
     * needsInit is false, so whichever of the two is called first after a transition builds the
     * screen. Layers are drawn back to front over a solid fill, so later calls appear on top; any
     * exception is caught and the rest of that frame is skipped.
     */
    public void render(Canvas canvas){
        try {
            if (!needsInit) {
                needsInit = true;
                switchScreen();
            }
            canvas.drawColor(0xFFC6CFB5);
            if (state == GameState.INTRO) {
                if (introScreen != null) {
                    introScreen.draw(canvas);
                }
            } else if (state == GameState.MAIN_MENU) {
                // Both menu objects are checked because switchScreen may not have built them yet.
                if (mainMenuScreen != null && promo != null) {
                    mainMenuScreen.draw(canvas, signedIn, unlocked);
                    promo.draw(canvas);
                }
            } else if (state == GameState.SETTINGS) {
                if (settingsScreen != null) {
                    settingsScreen.draw(canvas);
                }
            } else if (state == GameState.PAUSED) {
                cloud.draw(canvas, hud.getDistance());
                pickups.draw(canvas, hud.getDistance());
                enemy.draw(canvas, hud.getDistance());
                terrain.draw(canvas, touching);
                player.draw(canvas, touching);
                hud.draw(canvas);
            } else if (state == GameState.GAME_RUNNING) {
                cloud.draw(canvas, hud.getDistance());
                pickups.draw(canvas, hud.getDistance());
                enemy.draw(canvas, hud.getDistance());
                // The obstacle gets the hud's distance and the player's y along with the canvas.
                obstacle.drawAndMove(canvas, hud.getDistance(), player.y);
                terrain.draw(canvas, touching);
                player.draw(canvas, touching);
                hud.draw(canvas);
            } else if (state == GameState.SHOWING_TUTORIAL) {
                // Only terrain is checked because it and the other objects drawn here are created
                // together in switchScreen.
                if (terrain != null) {
                    cloud.draw(canvas, hud.getDistance());
                    terrain.draw(canvas, touching);
                    player.draw(canvas, touching);
                    hud.draw(canvas);
                    tutorial.draw(canvas);
                }
            } else if (state == GameState.GAME_OVER) {
                cloud.draw(canvas, hud.getDistance());
                pickups.draw(canvas, hud.getDistance());
                enemy.draw(canvas, hud.getDistance());
                obstacle.drawAndMove(canvas, hud.getDistance(), player.y);
                terrain.draw(canvas, touching);
                explosion.draw(canvas, player.getBounds());
                gameOverScreen.draw(canvas);
                hud.draw(canvas);
            }
        }catch (Exception e){

        }
    }

    public void setSignedIn(boolean flag){
        signedIn = flag;
    }

    /**
     * With music on, indicator true always restarts the menu track. Otherwise the track follows
     * the state: MAIN_MENU restarts the menu track unless arriving from SETTINGS, any play state
     * gets the game track, and other states leave the player as it is. With music off the current
     * track is only stopped, not released.
     */
    public void updateMusic(boolean musicOn, boolean indicator){
        if(musicOn) {
            if(indicator) {
                playMusic(R.raw.music_mainmenu);
            }else{
                if(state ==GameState.MAIN_MENU && previousState != GameState.SETTINGS){
                    playMusic(R.raw.music_mainmenu);
                }else if(state == GameState.GAME_RUNNING || state == GameState.SHOWING_TUTORIAL || state == GameState.GAME_OVER){
                    playMusic(R.raw.music_playgame);
                }
            }
        }else{
            if(musicPlayer!=null&&musicPlayer.isPlaying()) {
                musicPlayer.stop();
            }
        }
    }

    /**
     * Returns true only on the main menu, where it also disables touch until startThread
     * re-enables it. From INTRO it first marks the intro as played; from any other state it moves
     * to MAIN_MENU, updates music, clears needsInit and returns false.
     */
    public boolean onBack(){
        if(state == GameState.MAIN_MENU){
            touchEnabled = false;
            return true;
        }else if(state == GameState.INTRO){
            introScreen.introPlayed = true;
            previousState = state;
            state = GameState.MAIN_MENU;
            updateMusic(musicOn, false);
            needsInit = false;
            return false;
        }else{
            previousState = state;
            state = GameState.MAIN_MENU;
            updateMusic(musicOn, false);
            needsInit = false;
            return false;
        }
    }

    /**
     * Goes through playEffect, so the finish sound respects the sound effects setting.
     */
    public void playFinish(){
        playEffect(R.raw.finish);
    }

    public void setUnlocked(boolean unlocked){
        this.unlocked = unlocked;
    }

    /**
     * A finished Java thread cannot be started again, so a new loop thread is built and handed the
     * previous and current state. Touch that onBack may have disabled is re-enabled, and music
     * resumes for every state except INTRO.
     */
    public void startThread(){
        gameThread = new GameLoopThread(getHolder(), this, previousState, state);
        gameThread.setRunning(true);
        gameThread.start();
        touchEnabled = true;
        if(state != GameState.INTRO) {
            updateMusic(musicOn, false);
        }
    }

    /**
     * Collision checks run in this order: walls, obstacle, screen edges, enemy sprite, pickup.
     * Each check re-tests player.state, so once crash() sets CRASHED the remaining checks are
     * skipped.
     */
    public void update(){
        // Builds the screen when a transition is pending, in the same way as render.
        if(!needsInit) {
            switchScreen();
            needsInit = true;
        }
        if(state == GameState.INTRO){
            if(introScreen != null){
                // INTRO ends when the splash reports finished; the transition goes to MAIN_MENU
                // and starts the menu track.
                if(introScreen.isFinished()) {
                    previousState = state;
                    state = GameState.MAIN_MENU;
                    updateMusic(musicOn, false);
                    needsInit = false;
                }
            }
        }else if(state == GameState.GAME_RUNNING){
            if(player.state == Sprite.State.RUNNING) {
                Rect playerRect = player.getBounds();
                // Each segment is checked together with its counterpart along the bottom edge
                for (Rect r : terrain.getSegments()) {
                    // The counterpart spans the segment's width from r.bottom plus the gap between
                    // screen height and wall height down to the screen bottom. Example: with
                    // terrain.screenHeight 1920 and wallHeight 400, a segment whose bottom is 300
                    // has a counterpart from y 1820 to 1920. The loop stops at the first hit.
                    if (playerRect.intersect(r) || playerRect.intersect(r.left,r.bottom + (terrain.screenHeight - terrain.wallHeight), r.right, terrain.screenHeight)) {
                        crash();
                        break;
                    }
                }
            }
            if(player.state == Sprite.State.RUNNING){
                Rect playerRect = player.getBounds();
                Rect obsRect = obstacle.bounds;
                if(playerRect.intersect(obsRect)){
                    crash();
                }
            }
            if(player.state == Sprite.State.RUNNING){
                Rect playerRect = player.getBounds();
                // Leaving the top or bottom of the display crashes even where no terrain lies;
                // this uses the view's own screenHeight from the display metrics.
                if(playerRect.top < 0 || playerRect.bottom > screenHeight){
                    crash();
                }
            }

            if(player.state == Sprite.State.RUNNING){
                Rect playerRect = player.getBounds();
                Rect enemyRect = enemy.dstRect;
                if(playerRect.intersect(enemyRect)){
                    crash();
                    // The enemy is marked inactive after the crash it caused.
                    enemy.active = false;
                }
            }

            // Pickups are checked last and only while the player still runs, so a frame that
            // crashes collects nothing. dstRect can be null and is tested first, and only an
            // active pickup scores: the amount collect returns goes to the hud and the pick sound
            // plays.
            if(player.state == Sprite.State.RUNNING){
                if(pickups.dstRect != null) {
                    Rect playerRect = player.getBounds();
                    Rect baseBounds = pickups.dstRect;
                    if (playerRect.intersect(baseBounds)) {
                        if(pickups.active) {
                            int addition = pickups.collect();
                            hud.addScore(addition);
                            playEffect(R.raw.pick);
                        }
                    }
                }
            }
        }
    }

    /**
     * Buttons work on press and release: ACTION_DOWN over a control sets its highlight or pressed
     * flag, and ACTION_UP acts only if the finger lifts over the same control with that flag still
     * set, after which the flags are cleared. Sliding off a control before lifting cancels it.
     * Every path returns true, so the view receives the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(touchEnabled) {
            // In these three states a single-pointer event of any action sets touching before the
            // action is examined; releases below clear it again where needed.
            if (state == GameState.GAME_RUNNING || state == GameState.SHOWING_TUTORIAL || state == GameState.GAME_OVER) {
                if(event.getPointerCount() == 1) {
                    touching = true;
                }
            }

            // getAction equals ACTION_DOWN only for the first pointer going down; later pointers
            // report ACTION_POINTER_DOWN and so trigger no presses.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //Handle menu touches
                if (state == GameState.MAIN_MENU) {
                    // Only the first control in this order that contains the point gets its flag,
                    // so each press marks at most one control.
                    if(promo.handleTouch(event.getRawX(), event.getRawY())){
                        promo.highlighted = true;
                    }else if (mainMenuScreen.isPlayLabelTouched(event.getRawX(), event.getRawY())) {
                        mainMenuScreen.playHighlighted = true;
                    } else if (mainMenuScreen.isSettingsTouched(event.getRawX(), event.getRawY())) {
                        mainMenuScreen.settingsHighlighted = true;
                    } else if(mainMenuScreen.isExitTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.exitHighlighted = true;
                    } else if(mainMenuScreen.isFacebookTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.fbPressed = true;
                    } else if(mainMenuScreen.isWebTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.webPressed = true;
                    } else if(mainMenuScreen.isTwitterTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.twitterPressed = true;
                    }else if(mainMenuScreen.isRateTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.ratePressed = true;
                    }else if(mainMenuScreen.isPlayTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.playPressed = true;
                    }else if(mainMenuScreen.isAchievementTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.achievementPressed = true;
                    }else if(mainMenuScreen.isLeaderboardTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.leaderboardPressed = true;
                    }else if(mainMenuScreen.isAdsTouched(event.getRawX(), event.getRawY())){
                        mainMenuScreen.adsPressed = true;
                    }
                    return true;
                } else if (state == GameState.SETTINGS) {
                    if (settingsScreen.hitBack(event.getRawX(), event.getRawY())) {
                        settingsScreen.isPressed = true;
                    } else if (settingsScreen.hitDistanceReset(event.getRawX(), event.getRawY())) {
                        settingsScreen.distanceHighlighted = true;
                    } else if (settingsScreen.hitScoreReset(event.getRawX(), event.getRawY())) {
                        settingsScreen.scoreHighlighted = true;
                    } else if (settingsScreen.hitMusicToggle(event.getRawX(), event.getRawY())) {
                        settingsScreen.musicHighlighted = true;
                    } else if (settingsScreen.hitSoundToggle(event.getRawX(), event.getRawY())) {
                        settingsScreen.soundHighlighted = true;
                    }else if(settingsScreen.hitLocale(event.getRawX(), event.getRawY())){
                        settingsScreen.localeHighlighted = true;
                    } return true;
                } else if (state == GameState.SHOWING_TUTORIAL) {
                    // hud is null until switchScreen has built the tutorial once, and a press can
                    // arrive between the transition into this state and the next frame.
                    if (hud != null && this.hud.isMenuTouched(event.getRawX(), event.getRawY())) {
                        hud.buttonPressed = true;
                    } else {
                        // explosion is built near the end of the tutorial setup, so a non-null value
                        // means all game objects exist. A tap outside the menu button starts the
                        // run on the press, not the release.
                        if (explosion != null) {
                            player.reset();
                            player.state = Sprite.State.RUNNING;
                            terrain.reset();
                            terrain.state = Sprite.State.RUNNING;
                            hud.loadBest();
                            hud.phase = Sprite.State.RUNNING;
                            obstacle.reset();
                            obstacle.state = Sprite.State.RUNNING;
                            cloud.reset();
                            cloud.state = Sprite.State.RUNNING;
                            pickups.reset();
                            pickups.state = Sprite.State.RUNNING;
                            enemy.reset();
                            enemy.state = Sprite.State.RUNNING;
                            explosion.reset();
                            explosion.state = Sprite.State.WAITING;
                            state = GameState.GAME_RUNNING;
                        }
                    }
                    return true;
                } else if (state == GameState.PAUSED) {
                    // A press outside the menu button resets every gameplay object and starts a
                    // new run, as in the tutorial.
                    if (this.hud.isMenuTouched(event.getRawX(), event.getRawY())) {
                        hud.buttonPressed = true;
                    } else {
                        if (explosion != null) {
                            player.reset();
                            player.state = Sprite.State.RUNNING;
                            terrain.reset();
                            terrain.state = Sprite.State.RUNNING;
                            hud.loadBest();
                            hud.phase = Sprite.State.RUNNING;
                            obstacle.reset();
                            obstacle.state = Sprite.State.RUNNING;
                            cloud.reset();
                            cloud.state = Sprite.State.RUNNING;
                            pickups.reset();
                            pickups.state = Sprite.State.RUNNING;
                            enemy.reset();
                            enemy.state = Sprite.State.RUNNING;
                            explosion.reset();
                            explosion.state = Sprite.State.WAITING;
                            state = GameState.GAME_RUNNING;
                        }
                    }
                    return true;
                } else if (state == GameState.GAME_OVER) {
                    // On the game over screen a press only marks the menu button, yes or no; the
                    // action happens on release.
                    if (this.hud.isMenuTouched(event.getRawX(), event.getRawY())) {
                        hud.buttonPressed = true;
                    } else if (gameOverScreen.isYesHit(event.getRawX(), event.getRawY())) {
                        gameOverScreen.yesPressed = true;
                    } else if (gameOverScreen.isNoHit(event.getRawX(), event.getRawY())) {
                        gameOverScreen.noPressed = true;
                    }
                    return true;
                } else if (state == GameState.GAME_RUNNING) {
                    // A press elsewhere clears the flag, so only a press and release both on the
                    // menu button leave the run.
                    if (this.hud.isMenuTouched(event.getRawX(), event.getRawY())) {
                        hud.buttonPressed = true;
                    } else {
                        hud.buttonPressed = false;
                    }
                    return true;
                }
            } else if(event.getActionMasked() == MotionEvent.ACTION_MOVE){
                if(hud != null) {
                    if(!hud.isMenuTouched(event.getRawX(), event.getRawY())){
                        if(state!=GameState.SHOWING_TUTORIAL && state!=GameState.GAME_OVER) {
                            touching = true;
                        }
                    }
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Each release below acts on the control the finger lifted over, and only if that
                // control's flag from ACTION_DOWN is still set.
                if (state == GameState.MAIN_MENU) {
                    if(promo.handleTouch(event.getRawX(), event.getRawY()) && promo.highlighted){
                        promo.open();
                    }else if (mainMenuScreen.isPlayLabelTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.playHighlighted) {
                        playEffect(R.raw.select);
                        // touching is cleared so the tutorial does not open with a held touch;
                        // updateMusic then switches to the game track for SHOWING_TUTORIAL.
                        touching = false;
                        previousState = state;
                        state = GameState.SHOWING_TUTORIAL;
                        updateMusic(musicOn, false);
                        needsInit = false;
                    } else if (mainMenuScreen.isSettingsTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.settingsHighlighted) {
                        playEffect(R.raw.select);
                        previousState = state;
                        state = GameState.SETTINGS;
                        needsInit = false;
                    } else if(mainMenuScreen.isExitTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.exitHighlighted){
                        // Exit finishes the activity directly with no state transition.
                        playEffect(R.raw.select);
                        ((MainActivity)getContext()).finish();
                    } else if(mainMenuScreen.isFacebookTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.fbPressed){
                        // The remaining menu buttons each hand off to an activity method, called
                        // only when getContext returns non-null.
                        playEffect(R.raw.select);
                        if(getContext()!=null){
                            ((MainActivity)getContext()).shareGame();
                        }
                    } else if(mainMenuScreen.isTwitterTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.twitterPressed){
                        playEffect(R.raw.select);
                        if(getContext()!=null){
                            ((MainActivity)getContext()).openUrl("https://twitter.com/example_studio");
                        }
                    } else if(mainMenuScreen.isWebTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.webPressed){
                        playEffect(R.raw.select);
                        if(getContext()!=null){
                            ((MainActivity)getContext()).openUrl("http://www.studio.example");
                        }
                    }else if(mainMenuScreen.isRateTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.ratePressed){
                        playEffect(R.raw.select);
                        if(getContext()!=null){
                            ((MainActivity)getContext()).rateApp();
                        }
                    }else if(mainMenuScreen.isPlayTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.playPressed){
                        playEffect(R.raw.select);
                        if(getContext()!=null) {
                            ((MainActivity) getContext()).onAchievementsClick();
                        }
                    }else if(mainMenuScreen.isLeaderboardTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.leaderboardPressed){
                        playEffect(R.raw.select);
                        if(getContext()!=null){
                            ((MainActivity)getContext()).showLeaderboards();
                        }
                    }else if(mainMenuScreen.isAdsTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.adsPressed){
                        playEffect(R.raw.select);
                        if(getContext()!=null){
                            ((MainActivity)getContext()).purchaseUnlock();
                        }
                    }else if(mainMenuScreen.isAchievementTouched(event.getRawX(), event.getRawY())&&mainMenuScreen.achievementPressed){
                        playEffect(R.raw.select);
                        if(getContext()!=null){
                            ((MainActivity)getContext()).showAchievements();
                        }
                    }

                    // Every menu flag, including dimmed, is cleared on each release so the next
                    // gesture starts clean.
                    promo.highlighted = false;
                    mainMenuScreen.playHighlighted = false;
                    mainMenuScreen.settingsHighlighted = false;
                    mainMenuScreen.exitHighlighted = false;
                    mainMenuScreen.fbPressed = false;
                    mainMenuScreen.ratePressed = false;
                    mainMenuScreen.dimmed = false;
                    mainMenuScreen.playPressed = false;
                    mainMenuScreen.leaderboardPressed = false;
                    mainMenuScreen.webPressed = false;
                    mainMenuScreen.achievementPressed = false;
                    mainMenuScreen.adsPressed = false;
                    mainMenuScreen.twitterPressed = false;
                    return true;
                } else if (state == GameState.PAUSED) {
                    // The menu button leaves the paused game for the main menu and its music.
                    if (this.hud.isMenuTouched(event.getRawX(), event.getRawY()) && hud.buttonPressed == true) {
                        playEffect(R.raw.select);
                        previousState = state;
                        state = GameState.MAIN_MENU;
                        updateMusic(musicOn, false);
                        needsInit = false;
                    }
                    hud.buttonPressed = false;
                    return true;
                } else if (state == GameState.GAME_OVER) {
                    if (this.hud.isMenuTouched(event.getRawX(), event.getRawY()) && hud.buttonPressed == true) {
                        playEffect(R.raw.select);
                        previousState = state;
                        state = GameState.MAIN_MENU;
                        updateMusic(musicOn, false);
                        needsInit = false;
                    } else if (gameOverScreen.isYesHit(event.getRawX(), event.getRawY()) && gameOverScreen.yesPressed == true) {
                        if (explosion != null) {
                            // A restart reuses the existing objects, resetting them as on the
                            // first run. The player also gets velocity -5, and touching is cleared
                            // because the lifting finger set it at the top of this method.
                            player.reset();
                            player.state = Sprite.State.RUNNING;
                            player.velocity = -5;
                            touching = false;
                            terrain.reset();
                            terrain.state = Sprite.State.RUNNING;
                            hud.loadBest();
                            hud.phase = Sprite.State.RUNNING;
                            obstacle.reset();
                            obstacle.state = Sprite.State.RUNNING;
                            cloud.reset();
                            cloud.state = Sprite.State.RUNNING;
                            pickups.reset();
                            pickups.state = Sprite.State.RUNNING;
                            enemy.reset();
                            enemy.state = Sprite.State.RUNNING;
                            explosion.reset();
                            explosion.state = Sprite.State.WAITING;
                            state = GameState.GAME_RUNNING;
                        }
                    } else if (gameOverScreen.isNoHit(event.getRawX(), event.getRawY()) && gameOverScreen.noPressed == true) {
                        playEffect(R.raw.select);
                        previousState = state;
                        state = GameState.MAIN_MENU;
                        updateMusic(musicOn, false);
                        needsInit = false;
                    }
                    // Flags are cleared whatever was hit, so a cancelled press leaves nothing
                    // armed.
                    hud.buttonPressed = false;
                    gameOverScreen.noPressed = false;
                    gameOverScreen.yesPressed = false;
                    return true;
                } else if (state == GameState.SETTINGS) {
                    if (settingsScreen.hitBack(event.getRawX(), event.getRawY()) && settingsScreen.isPressed == true) {
                        playEffect(R.raw.select);
                        previousState = state;
                        state = GameState.MAIN_MENU;
                        // Going back from settings makes no music call, so the track already
                        // playing carries on into the menu.
                        needsInit = false;
                    } else if (settingsScreen.hitDistanceReset(event.getRawX(), event.getRawY()) && settingsScreen.distanceHighlighted == true) {
                        playEffect(R.raw.reset);
                        settingsScreen.distanceAnimating = false;
                        settingsScreen.resetDistance();
                    } else if (settingsScreen.hitScoreReset(event.getRawX(), event.getRawY()) && settingsScreen.scoreHighlighted == true) {
                        playEffect(R.raw.reset);
                        settingsScreen.scoreAnimating = false;
                        settingsScreen.resetScore();
                    } else if (settingsScreen.hitMusicToggle(event.getRawX(), event.getRawY()) && settingsScreen.musicHighlighted == true) {
                        playEffect(R.raw.select);
                        // The new value is stored and indicator true is passed, so turning music
                        // on starts the menu track at once.
                        musicOn = settingsScreen.toggleGameMusic();
                        updateMusic(musicOn, true);
                    } else if(settingsScreen.hitLocale(event.getRawX(), event.getRawY()) && settingsScreen.localeHighlighted == true){
                        playEffect(R.raw.select);
                        settingsScreen.nextLocale();
                    } else if (settingsScreen.hitSoundToggle(event.getRawX(), event.getRawY()) && settingsScreen.soundHighlighted == true) {
                        // The flag is updated before playEffect, so the click sounds only when
                        // effects have just been turned on.
                        soundEffectsOn = settingsScreen.toggleSoundEffects();
                        playEffect(R.raw.select);
                    } else if(settingsScreen.hitSpritePack(event.getRawX(), event.getRawY())){
                        playEffect(R.raw.select);
                    }
                    settingsScreen.isPressed = false;
                    settingsScreen.scoreHighlighted = false;
                    settingsScreen.distanceHighlighted = false;
                    settingsScreen.soundHighlighted = false;
                    settingsScreen.musicHighlighted = false;
                    settingsScreen.localeHighlighted = false;
                    return true;
                } else if (state == GameState.SHOWING_TUTORIAL) {
                    if (this.hud.isMenuTouched(event.getRawX(), event.getRawY()) && hud.buttonPressed == true) {
                        playEffect(R.raw.select);
                        previousState = state;
                        state = GameState.MAIN_MENU;
                        updateMusic(musicOn, false);
                        needsInit = false;
                    } else {
                        // This runs only when the press did not already start a run; a press that
                        // starts one moves the state to GAME_RUNNING before the release arrives,
                        // so the release takes the run branch instead.
                        if (explosion != null && player != null) {
                            player.reset();
                            player.state = Sprite.State.RUNNING;
                            terrain.reset();
                            terrain.state = Sprite.State.RUNNING;
                            hud.loadBest();
                            hud.phase = Sprite.State.RUNNING;
                            obstacle.reset();
                            obstacle.state = Sprite.State.RUNNING;
                            cloud.reset();
                            cloud.state = Sprite.State.RUNNING;
                            pickups.reset();
                            pickups.state = Sprite.State.RUNNING;
                            enemy.reset();
                            enemy.state = Sprite.State.RUNNING;
                            explosion.reset();
                            explosion.state = Sprite.State.WAITING;
                            state = GameState.GAME_RUNNING;
                        }
                    }
                    hud.buttonPressed = false;
                    return true;
                } else if (state == GameState.GAME_RUNNING) {
                    if (this.hud.isMenuTouched(event.getRawX(), event.getRawY()) && hud.buttonPressed == true) {
                        playEffect(R.raw.select);
                        previousState = state;
                        state = GameState.MAIN_MENU;
                        updateMusic(musicOn, false);
                        needsInit = false;
                    } else {
                        // Lifting anywhere but the armed menu button ends the held touch.
                        touching = false;
                    }
                    hud.buttonPressed = false;
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * A NEW thread is started directly. A TERMINATED thread cannot be restarted, so startThread
     * builds a fresh one, and a thread still in TIMED_WAITING is replaced the same way. In any
     * other thread state nothing is done.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(gameThread.getState() == Thread.State.NEW) {
            gameThread.setRunning(true);
            gameThread.start();
            updateMusic(musicOn, false);
        }else if(gameThread.getState() == Thread.State.TERMINATED){
            startThread();
        }else if(gameThread.getState() == Thread.State.TIMED_WAITING){
            startThread();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        updateMusic(false, false);
        boolean retry = true;
        while (retry) {
            try {
                gameThread.join();
                retry = false;
            } catch (InterruptedException e) {

            }
        }
    }
}
