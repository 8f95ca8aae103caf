/*
 * Draws one rectangular obstacle that becomes active once the score passes 150 and stays active
 * after that. Each obstacle starts just past the right edge at a random height, with a random
 * colour, and may move vertically. render slides it left by MOVE_BLOCK_SIZE per call only while
 * state is RUNNING, and bounces any vertical motion between the top and bottom edges. When it
 * leaves the left edge it is hidden, and each later frame has a score-based random chance of
 * starting a new one. Higher score bands make movement certain and steps faster.
 */
package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

public class RandomWall extends Sprite {

	/**
	 * The wall height is a quarter of the inherited height.
	 */
	private static final int SCENE_PARTS = 4;
	private static final int WALLS_WIDTH = 30;

	/**
	 * Score bands: below LIMIT_1 movement is a coin flip, from LIMIT_1 on it is certain, and the
	 * step range grows at LIMIT_2.
	 */
	private static final int LIMIT_1 = 1000;
	private static final int LIMIT_2 = 2000;
	private static final int LIMIT_3 = 3000;

	private static final int LIMIT_1_MIN = 1;
	private static final int LIMIT_2_MIN = 3;
	private static final int LIMIT_3_MIN = 5;

	private static final int LIMIT_1_MAX = 3;
	private static final int LIMIT_2_MAX = 6;
	private static final int LIMIT_3_MAX = 10;

	private static final int COLOR_WALL_1 = 0xFF63544A;
	private static final int COLOR_WALL_2 = 0xFF7F6B5F;
	private static final int COLOR_WALL_3 = 0xFF7F5942;

	private Context context;

	private int wallTop = 0;
	private int wallLeft = 0;
	private int wallBottom = 0;
	private int wallRight = 0;
	private int wallWidth;

	/**
	 * Vertical pixels per frame; negative values move up, and the sign flips at the edges.
	 */
	private int moveStep = 0;

	private Paint wallPaint;
	private boolean canDisplay;
	private boolean isShowing;
	private boolean isMoving;
	private int colorId;

	private Random rand;

	private final int[] colorArray;

	public int wallMaxHeight; // max size of the wall

	public Rect randomRect;

	public RandomWall(Context context) {
		super(context);
		this.context = context;
		rand = new Random();
		// Reads the inherited height right after super, so the value at construction fixes
		// wallMaxHeight for this instance.
		wallMaxHeight = getWallMaxHeight();
		wallWidth = calculateWallWidth();

		colorArray = new int[]{COLOR_WALL_1, COLOR_WALL_2, COLOR_WALL_3};

		setDefaultValues();
	}

	/* DEFAULTS ------------------------------------------------------------ */
	public void setDefaultValues(){
		// With height 480, wallMaxHeight is 120 and this draws from 0 to 419.
		wallTop = rand.nextInt((height - (wallMaxHeight / 2)));

		// isShowing is false here, so this rectangle is never drawn; createRandomBlock sets the
		// real bounds before the first draw.
		randomRect = new Rect(width, wallTop, WALLS_WIDTH, wallTop
				+ wallMaxHeight);

		canDisplay = false;
		isShowing = false;
		moveStep = 0;

		colorId = rand.nextInt(3);

		wallPaint = new Paint();
	}

	/* GRAPHICS ------------------------------------------------------------ */
	public void render(Canvas canvas, int score, int heliPosY) {
		// Activation is one-way; only setDefaultValues turns it off again.
		if (score > 150 && !canDisplay) {
			canDisplay = true;
		}

		if (canDisplay) {
			if (isShowing) {

				// Hiding happens on the frame after the right edge passes zero; that frame is not
				// drawn.
				if (randomRect.right < 0) {
					isShowing = false;
				} else {
					wallPaint.setColor(colorArray[colorId]);

					// When not RUNNING, a moving wall keeps bouncing in place without sliding
					// left.
					if (state == State.RUNNING) {
						if (isMoving) {
							randomRect.set(randomRect.left - MOVE_BLOCK_SIZE, randomRect.top + moveStep,
									randomRect.right - MOVE_BLOCK_SIZE, randomRect.bottom + moveStep);

							// Direction flips only after an edge has been crossed, so the wall can
							// overshoot by up to one step before it turns.
							if ((moveStep > 0 && randomRect.bottom > height)
									|| (moveStep < 0 && randomRect.top < 0)) {
								// change direction
								moveStep *= -1;
							}

						} else {
							randomRect.set(randomRect.left - MOVE_BLOCK_SIZE, randomRect.top, randomRect.right - MOVE_BLOCK_SIZE,
									randomRect.bottom);
						}
					} else {
						if (isMoving) {
							randomRect.set(randomRect.left, randomRect.top + moveStep, randomRect.right,
									randomRect.bottom + moveStep);

							if ((moveStep > 0 && randomRect.bottom > height)
									|| (moveStep < 0 && randomRect.top < 0)) {
								// change direction
								moveStep *= -1;
							}

						} else {
							randomRect.set(randomRect.left, randomRect.top, randomRect.right,
									randomRect.bottom);
						}
					}
					
					canvas.drawRect(randomRect, wallPaint);
				}

			} else {

				// randNum is 0 to 69. score % 0.0 is NaN and never equals 0, so 0 never spawns,
				// while 1 always does. With score 200 and randNum 40, 200 % 40 is 0 and a wall
				// spawns.
				double randNum = Math.floor(Math.random() * 70);

				if (score % randNum == 0)
					createRandomBlock(score, heliPosY);
			}
		}
	}

	private void createRandomBlock(int score, int heliPosY) {
		isShowing = true;

		wallTop = 0;
		wallLeft = 0;
		wallBottom = 0;
		wallRight = 0;
		moveStep = 0;

		colorId = rand.nextInt(3);

		// The wall starts one wall width beyond the right edge, so it slides into view instead of
		// appearing.
		wallLeft = width + wallWidth;
		wallRight = wallLeft + wallWidth;

		// With height 480 this is nextInt(390), giving a top of 0 to 389; the 120-pixel wall can
		// reach past the bottom, and the bounce check then sends it back.
		wallTop = rand.nextInt((height - (wallMaxHeight / 2) - WALLS_WIDTH));
		wallBottom = wallTop + wallMaxHeight;

		// Below LIMIT_1 there is a 50 percent chance the wall moves; from LIMIT_1 on it always
		// moves.
		if (score < LIMIT_1) {
			isMoving = (int) (Math.random() * 2) != 0;
		}else 
			isMoving = true;

		if (isMoving) {
			if (score < LIMIT_1) {
				if (heliPosY < wallTop) {
					// Both branches start moving upward. The steps are 1..3 below LIMIT_1, 3..8
					// below LIMIT_2 and 5..14 from LIMIT_2 on.
					moveStep = -((int) (Math.random() * LIMIT_1_MAX) + LIMIT_1_MIN);
				} else {
					moveStep = -((int) (Math.random() * LIMIT_1_MAX) + LIMIT_1_MIN);
				}
			} else if (score < LIMIT_2) {
				if (heliPosY < wallTop) {
					moveStep = -((int) (Math.random() * LIMIT_2_MAX) + LIMIT_2_MIN);
				} else {
					moveStep = -((int) (Math.random() * LIMIT_2_MAX) + LIMIT_2_MIN);
				}
			}else if (score >= LIMIT_2) {
				if (heliPosY < wallTop) {
					moveStep = -((int) (Math.random() * LIMIT_3_MAX) + LIMIT_3_MIN);
				} else {
					moveStep = -((int) (Math.random() * LIMIT_3_MAX) + LIMIT_3_MIN);
				}
			}
			
		}

		// The same Rect object is reused for every wall rather than replaced.
		randomRect.set(wallLeft, wallTop, wallRight, wallBottom);
	}

	/* CALCULATIONS -------------------------------------------------------- */
	public int calculateWallWidth() {
		return WALLS_WIDTH;
	}

	public int getWallMaxHeight(){
		// Integer division; a height of 480 gives 120.
		return height / SCENE_PARTS;
	}
	
}
