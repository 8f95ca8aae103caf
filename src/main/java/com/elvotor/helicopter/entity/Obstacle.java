/*
 * Moves one coloured block from right to left across the screen, optionally bouncing it
 * vertically, and respawns it after it leaves. drawAndMove() is called once per frame with the
 * distance travelled and the player's Y. It stays idle until the distance passes 150, then
 * alternates between moving the block and waiting for a random respawn. Only the inherited RUNNING
 * state scrolls the block left, while vertical bouncing continues in any state. reset() returns it
 * to the idle, not-yet-started condition.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class Obstacle extends Sprite {
	
	public Rect bounds;
	private int top = 0, left = 0, bottom = 0, right = 0, verticalSpeed = 0;
	public int gapHeight = 0;
	private int width;
	private Paint paint;
	private Random random = new Random();
	private final int[] colors = new int[3];
	private int colorIndex;
	private boolean oscillates, moving, started;

	public Obstacle(Context context) {
		super(context);
		colors[0] = 0xff63544a;
		colors[1] = 0xff7f6b5f;
		colors[2] = 0xff7f5942;
		gapHeight = defaultGapHeight();
		width = defaultWidth();
		reset();
	}
	
	/**
	 * Places the block just past the right edge, at left = screenWidth + 30, with a random top
	 * from 0 up to below screenHeight - gapHeight/2 - 30 and a height of gapHeight. For example, a
	 * 1080-pixel screen gives a height of 270 and a top below 915.
	 */
	private void respawn(int distanceTravelled, int currentY) {
		moving = true;
		top = 0;
		left = 0;
		bottom = 0;
		right = 0;
		verticalSpeed = 0;
		colorIndex = random.nextInt(3);
		left = screenWidth + width;
		right = left + width;
		top = random.nextInt(screenHeight - (gapHeight / 2) - 30);
		bottom = top + gapHeight;
		
		// Below 1000 distance, about half the blocks bounce; from 1000 on, every block does.
		if (distanceTravelled < 1000) {
			oscillates = (int) (Math.random() * 2) != 0;
		} else {
			oscillates = true;
		}
		
		// Upward speeds are 1–3 below 1000, 3–8 below 2000 and 5–14 from 2000 on.
		if (oscillates) {
			if (distanceTravelled < 1000) {
				if (currentY < top) {
					verticalSpeed = -((int) (Math.random() * 3) + 1);
				} else {
					verticalSpeed = -((int) (Math.random() * 3) + 1);
				}
			} else if (distanceTravelled < 2000) {
				if (currentY < top) {
					verticalSpeed = -((int) (Math.random() * 6) + 3);
				} else {
					verticalSpeed = -((int) (Math.random() * 6) + 3);
				}
			} else if (distanceTravelled >= 2000) {
				if (currentY < top) {
					verticalSpeed = -((int) (Math.random() * 10) + 5);
				} else {
					verticalSpeed = -((int) (Math.random() * 10) + 5);
				}
			}
		}
		
		bounds.set(left, top, right, bottom);
	}
	
	public void drawAndMove(Canvas canvas, int distanceTravelled, int currentY) {
		if (distanceTravelled > 150 && started == false) {
			started = true;
		}
		if (started) {
			if (moving) {
				// Once its right edge passes x = 0, the block stops drawing and waits to respawn.
				if (bounds.right < 0) {
					moving = false;
				} else {
					paint.setColor(colors[colorIndex]);
					if (state == State.RUNNING) {
						if (oscillates) {
							bounds.set(bounds.left - 10, bounds.top + verticalSpeed, bounds.right - 10, bounds.bottom + verticalSpeed);
							// The speed flips only while heading toward the crossed edge, so a
							// block already past an edge is not flipped back and forth on every
							// frame.
							if ((verticalSpeed > 0 && bounds.bottom > screenHeight) || (verticalSpeed < 0 && bounds.top < 0)) {
								verticalSpeed *= -1;
							}
						} else {
							bounds.set(bounds.left - 10, bounds.top, bounds.right - 10, bounds.bottom);
						}
					} else {
						if (oscillates) {
							bounds.set(bounds.left, bounds.top + verticalSpeed, bounds.right, bounds.bottom + verticalSpeed);
							if ((verticalSpeed > 0 && bounds.bottom > screenHeight) || (verticalSpeed < 0 && bounds.top < 0)) {
								verticalSpeed *= -1;
							}
						} else {
							bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
						}
					}
					canvas.drawRect(bounds, paint);
				}
			} else {
				// The divisor is a random whole number from 0 to 69, so a larger divisor makes a
				// respawn on this frame less likely. A divisor of 1 always matches, and 0 gives
				// NaN, which never equals 0.
				if (distanceTravelled % Math.floor(Math.random() * 70) == 0) {
					respawn(distanceTravelled, currentY);
				}
			}
		}
	}
	
	public int defaultWidth() {
		return 30;
	}
	
	public int defaultGapHeight() {
		return screenHeight / 4;
	}

	/**
	 * With moving false, the first started frame takes the respawn branch, which replaces these
	 * bounds.
	 */
	public void reset() {
		top = random.nextInt(screenHeight - (gapHeight / 2));
		bounds = new Rect(screenWidth, top, 30, top + gapHeight);
		
		started = false;
		moving = false;
		verticalSpeed = 0;
		colorIndex = random.nextInt(3);
		paint = new Paint();
	}
	
}
