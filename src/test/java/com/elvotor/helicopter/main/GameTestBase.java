package com.elvotor.helicopter.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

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
 * frame() does what one turn of MainThread does, update then render into a canvas.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected MainGamePanel panel;
    protected SharedPreferences prefs;
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));

    @Before
    public void registerSounds() {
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

    /** Starts the game and waits through the intro until the menu has settled. */
    protected void startToMenu() {
        start();
        for (int i = 0; i < 400 && panel.state != MainGamePanel.GameState.MAIN_MENU; i++) {
            frames(1);
        }
        frames(80);
    }

    protected void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    protected void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
