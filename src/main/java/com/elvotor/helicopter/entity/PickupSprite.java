/*
 * Runs a pickup that is either a spinning coin or one of fourteen items from a 7 by 2 sheet,
 * moving right to left like the enemies. draw waits until enemyTick exceeds 150. Then it moves and
 * animates the active pickup, or tries a random respawn after the pickup has left the screen.
 * collect returns the points and deactivates the pickup, while respawn and reset choose coin or
 * item and the position.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvotor.helicopter.R;

import java.util.Random;

public class PickupSprite extends Sprite {
	private Context context;
	private final Bitmap coinBitmap;
	private final Bitmap itemsBitmap;
	private final int[] itemValues;
	private final Random random;

	public Rect srcRect, dstRect;
	public boolean active;
	private boolean started;
	private boolean isCoin;
	private int column = 0;
	private int row = 0;
	private int frameTick;
	private int itemIndex;
	private int y, x;
	private final float coinFrameWidth, coinFrameHeight;
	private final float itemFrameWidth, itemFrameHeight;
	private Paint paint;

	public PickupSprite(Context context) {
		super(context);

		this.context = context;
		random = new Random();
		coinBitmap = loadBitmap(R.drawable.coin);
		itemsBitmap = loadBitmap(R.drawable.items);
		// Per-item point values, indexed by itemIndex in collect.
		itemValues = context.getResources().getIntArray(R.array.items_value);

		// The coin sheet is a 3 by 3 grid of frames.
		coinFrameWidth = coinBitmap.getWidth() / 3f;
		coinFrameHeight = coinBitmap.getHeight() / 3f;

		// Items sit in seven columns and two rows.
		itemFrameWidth = itemsBitmap.getWidth() / 7f;
		itemFrameHeight = itemsBitmap.getHeight() / 2f;

		reset();
	}

	private Bitmap loadBitmap(int resourceId) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resourceId, options);

		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resourceId);
		return Bitmap.createScaledBitmap(src, Math.round(options.outWidth * scale(context)), Math.round(options.outHeight
				* scale(context)), true);
	}

	private void respawn() {
		active = true;

		int minY = getSpawnMargin();
		int maxY = screenHeight - getSpawnMargin();
		// y falls between a quarter and three quarters of the screen height, both ends included.
		y = minY + (int) (Math.random() * (double) (maxY - minY + 1));
		x = screenWidth;

		isCoin = random.nextBoolean();

		if (isCoin) {
			row = 0;
			column = 0;
			dstRect.right = (int) (x + coinFrameWidth);
			dstRect.bottom = (int) (y + coinFrameHeight);
		} else {
			itemIndex = random.nextInt(14);
			// Splits the index so that column is the sheet row and row is the sheet column; index
			// 9 gives column 1 and row 2, the third cell of the second row.
			column = itemIndex / 7;
			row = itemIndex - column * 7;
			row = row % 7;
			dstRect.right = (int) (x + itemFrameWidth);
			dstRect.bottom = (int) (y + itemFrameHeight);
		}

		dstRect.left = x;
		dstRect.top = y;
	}

	@Override
	public float scale(Context context) {
		return screenHeight / 300f;
	}

	public void draw(Canvas canvas, int enemyTick) {
		if (state == State.RUNNING || state == State.WAITING) {
			if (enemyTick > 150) {
				if (!started) {
					started = true;
				}
			}

			if (started) {
				if (active) {
					// The pickup stays active until x passes minus the full width of its whole
					// sheet.
					if ((x + (isCoin ? coinBitmap.getWidth() : itemsBitmap.getWidth())) < 0) {
						active = false;
					} else {
						// frameTick counts every draw of an active pickup, including calls while
						// WAITING.
						frameTick++;

						if (state == State.RUNNING) {
							x -= 10;
						}
						if (isCoin) {
							srcRect.left = (int) (row * coinFrameWidth);
							srcRect.top = (int) (column * coinFrameHeight);
							srcRect.right = (int) (row * coinFrameWidth + coinFrameWidth);
							srcRect.bottom = (int) (column * coinFrameHeight + coinFrameHeight);
							// advance the coin animation every fourth frame
							if (frameTick >= 4) {
								frameTick = 0;
								// The counter walks down one column of the sheet, then moves to
								// the next column, covering all nine cells before starting over.
								column++;
								if (column > 2) {
									column = 0;
									row++;
								}
								if (row > 2) {
									column = 0;
									row = 0;
								}
							}
							dstRect.right = (int) (x + coinFrameWidth);
							dstRect.bottom = (int) (y + coinFrameHeight);
						} else {
							srcRect.left = (int) (row * itemFrameWidth);
							srcRect.top = (int) (column * itemFrameHeight);
							srcRect.right = (int) (row * itemFrameWidth + itemFrameWidth);
							srcRect.bottom = (int) (column * itemFrameHeight + itemFrameHeight);
							dstRect.right = (int) (x + itemFrameWidth);
							dstRect.bottom = (int) (y + itemFrameHeight);
						}

						dstRect.left = x;
						dstRect.top = y;

						canvas.drawBitmap((isCoin ? coinBitmap : itemsBitmap), srcRect, dstRect, paint);
					}
				} else {
					// random chance to bring a new pickup in
					if (enemyTick % Math.floor(Math.random() * 30) == 0) {
						// Respawns when enemyTick divides evenly by a random whole number from 0
						// to 29; a divisor of 0 gives NaN and no respawn.
						respawn();
					}
				}
			}
		}
	}

	public int getSpawnMargin() {
		// A quarter of the screen height; spawns avoid this band at the top and at the bottom.
		return screenHeight / 4;
	}

	public void recycle() {
		coinBitmap.recycle();
		itemsBitmap.recycle();
	}

	public void reset() {
		int minY = getSpawnMargin();
		int maxY = screenHeight - getSpawnMargin();
		y = minY + (int) (Math.random() * (double) (maxY - minY + 1));
		x = screenWidth;

		isCoin = random.nextBoolean();

		if (isCoin) {
			row = 0;
			column = 0;
			// Builds fresh rectangles that respawn and draw later edit in place.
			srcRect = new Rect((int) (column * coinFrameWidth), (int) (row * coinFrameHeight), (int) (column * coinFrameWidth
					+ coinFrameWidth), (int) (row * coinFrameHeight + coinFrameHeight));
			dstRect = new Rect(x, y, (int) (x + coinBitmap.getWidth()), (int) (y + coinBitmap.getHeight()));
		} else {
			itemIndex = random.nextInt(14);
			column = itemIndex / 7;
			row = itemIndex - column * 7;
			row = row % 7;
			srcRect = new Rect((int) (column * itemFrameWidth), (int) (row * itemFrameHeight), (int) (column * itemFrameWidth
					+ itemFrameWidth), (int) (row * itemFrameHeight + itemFrameHeight));
			dstRect = new Rect(x, y, (int) (x + itemsBitmap.getWidth()), (int) (y + itemsBitmap.getHeight()));
		}

		started = false;
		active = false;
		paint = new Paint();
	}

	/**
	 * Deactivates the pickup and clears started, which draw sets again on a later call once
	 * enemyTick exceeds 150. It returns the points: 50 for a coin, or the itemValues entry for
	 * itemIndex. Only a coin is moved back to the right edge here.
	 */
	public int collect() {
		row = 0;
		column = 0;
		frameTick = 0;
		started = false;
		active = false;
		int minY = getSpawnMargin();
		int maxY = screenHeight - getSpawnMargin();

		if (isCoin) {
			y = minY + (int) (Math.random() * (double) (maxY - minY + 1));
			x = screenWidth;
			srcRect.left = (int) (column * coinFrameWidth);
			srcRect.top = (int) (row * coinFrameHeight);
			srcRect.right = (int) (column * coinFrameWidth + coinFrameWidth);
			srcRect.bottom = (int) (row * coinFrameHeight + coinFrameHeight);
			dstRect.left = x;
			dstRect.top = y;
			dstRect.right = (int) (dstRect.left + coinFrameWidth);
			dstRect.bottom = (int) (dstRect.top + coinFrameHeight);
			return 50;
		} else {
			return itemValues[itemIndex];
		}
	}
}
