package com.elvotor.helicopter.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;

import com.elvotor.helicopter.main.MainGamePanel.GameState;
import com.elvotor.helicopter.util.MyPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts MainActivity on the 1280x720 landscape screen and plays its frames on the test thread:
 * each of frames() does what one turn of MainThread does, update then render into a canvas.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /* Where the controls are on the 1280x720 screen, in Robolectric's legacy graphics mode */
    protected static final int[] PLAY = {650, 365}, SETTINGS = {650, 390}, EXIT = {650, 425};
    protected static final int[] GAMES = {50, 50}, ACHIEVEMENTS = {138, 50}, LEADERBOARDS = {225, 50}, ADS = {1230, 50};
    protected static final int[] TWITTER = {50, 570}, SHARE = {50, 660}, WEB = {138, 660}, RATE = {1230, 660};
    protected static final int[] PROMO = {1150, 100}, PROMO_CLOSE = {1240, 40};
    protected static final int[] RESET_SCORE = {640, 110}, RESET_DISTANCE = {640, 215}, LANGUAGE = {640, 317};
    protected static final int[] EFFECTS = {630, 420}, MUSIC = {630, 520}, BACK_ICON = {50, 670};
    protected static final int[] MENU_BUTTON = {1225, 50}, YES = {560, 420}, NO = {720, 420}, START = {640, 360};

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected MainGamePanel panel;
    protected SharedPreferences prefs;
    /* drawing in legacy mode onto a bitmap throws for shapes past its edge, so frames go to a bare canvas */
    private final Canvas canvas = new Canvas();

    private NetworkInfo network;

    /** Keeps the device's network for online(true) and registers the sounds for MediaPlayer. */
    @Before
    public void prepareDevice() {
        network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MyPrefs.PREFS, 0);
    }

    /** A returning player: the intro's first-run wipe of the settings is behind them. */
    protected SharedPreferences.Editor returningPlayer() {
        return prefs.edit().putBoolean(MyPrefs.RESET_RUN, false);
    }

    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        panel = activity.gamePanel;
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            panel.update();
            panel.render(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits through the intro until the menu has settled. */
    protected void toMenu() {
        for (int i = 0; i < 400 && panel.state != MainGamePanel.GameState.MAIN_MENU; i++) {
            frames(1);
        }
        frames(80);
    }

    /** Starts the game, waits for the menu and leaves out the activities started so far (the ad). */
    protected void startToMenu() {
        start();
        toMenu();
        while (nextStarted() != null) {
        }
    }

    /** From the main menu through the tutorial into a run. */
    protected void startRunFromMenu() {
        tap(PLAY);
        tap(START);
        assertEquals(GameState.GAME_RUNNING, panel.state);
    }

    /** Lets the helicopter fall until the run ends. */
    protected void crash() {
        frames(200);
        assertEquals(GameState.GAME_OVER, panel.state);
    }

    protected void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void touch(int action, float x, float y) {
        Device.touch(activity, action, x, y);
    }

    protected void tap(int[] at) {
        touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
        frames(1);
        touch(MotionEvent.ACTION_UP, at[0], at[1]);
        frames(1);
    }

    /** Sprite pack n of the 4 x 4 grid on the settings screen. */
    protected static int[] pack(int n) {
        return new int[] {769 + 128 * (n % 4), 96 + 144 * (n / 4)};
    }

    protected Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Something on the device that can open the intent, as a store app would. */
    protected void installStore(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.store";
        info.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    protected static int sound(MediaPlayer player) {
        return shadowOf(player).getSourceResId();
    }

    protected void online(boolean up) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setDefaultNetworkActive(up);
        shadowOf(manager).setActiveNetworkInfo(up ? network : null);
    }

    /** One of the panel's own objects, which only the panel holds. */
    protected <T> T part(String name) {
        return field(panel, name);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void set(Object owner, String name, Object value) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void back() {
        Device.back(activity);
    }
}
