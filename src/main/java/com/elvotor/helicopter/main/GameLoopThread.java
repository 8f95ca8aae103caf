package com.elvotor.helicopter.main;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class GameLoopThread extends Thread {
	// 50 frames per second
	public static boolean running = false;
	private SurfaceHolder holder;
	private GameView panel;

	public GameLoopThread(final SurfaceHolder surfaceHolder,
			final GameView gamePanel) {
		super();
		this.holder = surfaceHolder;
		this.panel = gamePanel;
	}

	public GameLoopThread(final SurfaceHolder surfaceHolder,
						   final GameView gamePanel, GameView.GameState previous, GameView.GameState current) {
		super();
		this.holder = surfaceHolder;
		this.panel = gamePanel;
		gamePanel.previousState = previous;
		gamePanel.state = current;
	}

	public void setRunning(final boolean run) {
		running = run;
	}

	/**
	 * Sets the framework to FPS to desired value
	 * Stops game loop when desired
	 */
	@Override
	public void run() {
		long startTime;
		long timeMillis = 0;
		long waitTime;
		int frameCount = 0;

		while (running) {
			Canvas canvas = null;

			// Try to lock the canvas for exclusive pixel editing on the surface
			try {
                canvas = this.holder.lockCanvas();
                // Start editing pixels in this surface
                synchronized (this.holder) {
                    startTime = System.currentTimeMillis();
                    this.panel.update();
                    this.panel.draw(canvas);
                    timeMillis = (System.currentTimeMillis() - startTime);
                    waitTime = 20 - timeMillis;

                    try {
                        if (waitTime > 0) {
                            sleep(waitTime);
                        }
                    } catch (final InterruptedException e) {
                    }

                    // Catch up on missed frames by updating without drawing
                    while (waitTime < 0 && frameCount < 5) {
                        this.panel.update();
                        waitTime += 20;
                        frameCount++;
                    }
                    frameCount = 0;
                }
            } catch (final Exception e) {
                    e.printStackTrace();

            } finally {
                // in case of an exception the surface is not left in
                // an inconsistent state
                if (canvas != null) {
                    this.holder.unlockCanvasAndPost(canvas);
                }
            }
		}
	}

}
