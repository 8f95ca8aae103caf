/*
 * Runs MainActivity under Robolectric as a scripted session. run() builds the activity, hands the
 * panel's surface callbacks a surface, then replays the steps read from the steps system property,
 * and finally pauses and destroys the surface. The Surface shadow makes every SurfaceView return
 * one Holder: the game thread draws into its back bitmap, and each post copies that into its
 * screen bitmap, so save writes the last finished frame. Between steps, idle pumps the main
 * looper, and report prints whatever the activity has newly shown. main lets the session run
 * outside a test runner and exits with status 1 on the first failure.
 */
package com.elvotor.helicopter.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game under Robolectric on a 1280x720 landscape screen and does the device's part: a
 * surface whose canvas draws into a bitmap, so that the real MainThread draws the game; sounds for
 * MediaPlayer; the touches, waits and back presses given in -Dsteps; what the device would show
 * besides the game (toasts, dialogs, activities started, the stand-ins' messages) is printed.
 * Steps, separated by ';': wait MS | tap X Y | hold X Y MS | back | save FILE.png | dialog yes|no
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Surface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    /**
     * report echoes only log lines with these tags and skips all others.
     */
    private static final List<String> SHOWN_TAGS = Arrays.asList("Ads", "Analytics", "PlayGames", "Billing");

    private MainActivity activity;
    /**
     * Count how many toasts, dialogs and log items report has already printed; they only grow, so
     * each later pass prints just the new ones.
     */
    private int toasts, dialogs, logs;

    public static void main(String[] args) {
        // Prints the first failure's trace and exits with status 1 at once, so a calling script
        // can tell a failed session from a completed one.
        for (Failure failure : JUnitCore.runClasses(Device.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    /** The panel's surface. */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        private final Holder holder = new Holder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** Lends a canvas over a back buffer; a posted frame is copied to the screen. */
    public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * back takes the frame being drawn and screen holds the last posted one, so save never
         * writes a half-drawn frame.
         */
        private Bitmap back, screen;

        @Override
        public synchronized Canvas lockCanvas() {
            if (back == null) {
                DisplayMetrics metrics = org.robolectric.RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                back = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
                screen = back.copy(Bitmap.Config.ARGB_8888, true);
            }
            return new Canvas(back);
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // Copying under the same lock that save uses keeps a PNG from being written in the
            // middle of a copy.
            new Canvas(screen).drawBitmap(back, 0, 0, null);
        }

        synchronized void save(String file) throws Exception {
            try (FileOutputStream out = new FileOutputStream(file)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Test
    public void run() throws Exception {
        // Gives every media source a 200 ms length and no preparation delay, so the game's
        // MediaPlayers can load any sound resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Holder holder = (Holder) activity.gamePanel.getHolder();
        // Calls surfaceCreated on each registered callback by hand so the panel sees a ready
        // surface; this pairs with the surfaceDestroyed calls at the end.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // With no steps property, the session waits six seconds and saves the menu as menu.png.
        String steps = System.getProperty("steps", "wait 6000; save menu.png");
        for (String step : steps.split(";")) {
            // Trimmed, then split on runs of whitespace, so " tap  640 360 " gives the three words
            // tap, 640 and 360; a missing argument throws when it is indexed.
            String[] word = step.trim().split("\\s+");
            System.out.println("> " + step.trim());
            switch (word[0]) {
                case "wait":
                    idle(Long.parseLong(word[1]));
                    break;
                case "tap":
                case "hold":
                    touch(activity, MotionEvent.ACTION_DOWN, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                    // A tap keeps the finger down for 60 ms; a hold takes its time from the fourth
                    // word, so "hold 640 360 500" lifts the finger after 500 ms.
                    idle(word[0].equals("tap") ? 60 : Long.parseLong(word[3]));
                    touch(activity, MotionEvent.ACTION_UP, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                    break;
                case "back":
                    back(activity);
                    break;
                case "save":
                    holder.save(word[1]);
                    System.out.println("saved " + word[1]);
                    break;
                // Clicks a button on the most recently shown dialog; any word other than yes picks
                // the negative button.
                case "dialog":
                    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                            word[1].equals("yes") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            // A short idle after each step lets its effects land and be reported before the
            // finishing check.
            idle(20);
            // Once the activity is finishing, the remaining steps are dropped.
            if (activity.isFinishing()) {
                System.out.println("the activity has finished");
                break;
            }
        }
        // Pausing first means MainThread.running is already false when surfaceDestroyed is called.
        controller.pause();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    private static String describe(Intent intent) {
        return intent + (intent.getDataString() == null ? "" : " " + intent.getDataString())
                + (intent.getExtras() == null ? "" : " " + intent.getExtras());
    }

    /** A finger put down, moved or lifted at x y, as the screen reports it to the activity. */
    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The back key pressed and let go. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets the game thread run for the given time while the main looper does its work. */
    private void idle(long millis) throws InterruptedException {
        // Uses a wall-clock deadline because the game thread runs in real time; the do-while runs
        // at least once, so idle(0) still pumps the looper and reports.
        long end = System.nanoTime() + millis * 1000000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            report();
            // Sleeping 5 ms between passes leaves the game thread time to run frames.
            Thread.sleep(5);
        } while (System.nanoTime() < end);
    }

    private void report() {
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Prints each dialog shown since the last pass, with its title, its message and both
        // button labels.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            AlertDialog dialog = (AlertDialog) shown.get(dialogs);
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(Dialog.BUTTON_POSITIVE).getText() + "|"
                    + dialog.getButton(Dialog.BUTTON_NEGATIVE).getText() + "]");
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            if (SHOWN_TAGS.contains(items.get(logs).tag)) {
                System.out.println(items.get(logs).tag + ": " + items.get(logs).msg);
            }
        }
        // Drains the queue of started activities; for a chooser, the wrapped intent is printed
        // after "with".
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("activity started: " + describe(intent) + (inner == null ? "" : " with " + describe(inner)));
        }
    }
}
