/*
 * Runs the game loop on its own thread: each pass locks the surface canvas, updates and renders
 * the panel while holding the holder's lock, then sleeps out the rest of a 20 ms frame. When a
 * frame runs long, it runs extra updates without drawing to catch up. The loop keeps going while
 * the static running flag stays true, and setRunning is the only way to change it.
 */
package com.elvotor.helicopter.main;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class MainThread extends Thread {
    private static final String TAG = MainActivity.class.getSimpleName();

    private static final int MAX_FPS = 50;
    private static final int MAX_FRAME_SKIPS = 5;
    private static final int FRAME_PERIOD = 20;
    private SurfaceHolder surfaceHolder;
    private MainGamePanel gamePanel;
    /**
     * Static, so every MainThread instance shares one flag and setRunning on any instance starts
     * or stops all their loops; volatile makes a write from another thread visible to the loop.
     */
    public static volatile boolean running;

    public void setRunning(boolean run) {
        running = run;
    }

    public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
        super();
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
    }

    /**
     * Writes the given old and new states straight onto the panel's fields before the loop starts.
     */
    public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel, MainGamePanel.GameState oldState, MainGamePanel.GameState newState) {
        super();
        this.surfaceHolder = surfaceHolder;
        this.gamePanel = gamePanel;
        this.gamePanel.oldState = oldState;
        this.gamePanel.state = newState;
    }


    /**
     * Changes state to last state
     */
    public void startThreadAgain() {
        gamePanel.startThreadAgain();
    }


    @Override
    public void run() {
        Canvas canvas;
        while (running) {
            canvas = null;
            try {
                canvas = this.surfaceHolder.lockCanvas();
                synchronized (surfaceHolder) {
                    long beginTime = System.currentTimeMillis();
                    int framesSkipped = 0;
                    this.gamePanel.update();
                    this.gamePanel.render(canvas);

                    long timeDiff = System.currentTimeMillis() - beginTime;

                    // Time left in the 20 ms frame, e.g. 8 ms of update and render gives a 12 ms
                    // sleep.
                    int sleepTime = (int) (FRAME_PERIOD - timeDiff);
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                        }
                    }

                    // Catches up on logic without drawing, e.g. 47 ms of work gives -27, one
                    // update makes it -7, a second makes it 13 and the loop stops with 2 frames
                    // skipped; at most 5 extra updates run per pass.
                    while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                        gamePanel.update();
                        sleepTime += FRAME_PERIOD;
                        framesSkipped++;
                    }
                }
            } finally {
                // The canvas is posted only if lockCanvas returned one, and doing it in finally
                // releases the surface even when update or render throws.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }


    }
}
