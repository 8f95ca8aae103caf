/*
 * Moves an enemy across the screen from right to left, using one of six side-by-side frames of a
 * sprite sheet. draw stays idle until enemyTick exceeds 200. After that it moves the active enemy
 * 10 pixels per RUNNING call and draws it in RUNNING or WAITING, or tries a random spawn once the
 * enemy has left. reset and spawn pick the vertical position and the frame, and spawn updates
 * srcRect and dstRect in place.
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

public class EnemySprite extends Sprite {
	private Context context;
	private final Bitmap bitmap;
	private final Random random;

	public Rect srcRect, dstRect;
	public boolean active;
	private boolean started;
	private final float frameWidth, frameHeight;

	private float lane = 0;
	private int y, x;
	private Paint paint;

	public EnemySprite(Context context) {
		super(context);

		this.context = context;
		random = new Random();
		bitmap = loadBitmap(R.drawable.enemy);

		// The sheet holds six frames across in one row, so each frame is a sixth of the width and
		// the full height.
		frameWidth = bitmap.getWidth() / 6f;
		frameHeight = bitmap.getHeight();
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

	private void spawn() {
		active = true;

		int minY = getSpawnMargin();
		int maxY = screenHeight - getSpawnMargin();
		// Picks y uniformly between the margins, both ends included; with screenHeight 1000 that
		// is 250 to 750.
		y = minY + (int) (Math.random() * (double) (maxY - minY + 1));
		x = screenWidth;

		lane = random.nextInt(6);

		dstRect.right = (int) (x + frameWidth);
		dstRect.bottom = (int) (y + frameHeight);
		dstRect.left = x;
		dstRect.top = y;

		// lane selects the sheet column; lane 2 with 100-pixel frames reads pixels 200 to 300.
		srcRect.left = (int) (lane * frameWidth);
		srcRect.right = (int) (lane * frameWidth + frameWidth);
	}

	@Override
	public float scale(Context context) {
		// Scales images from the screen height, e.g. 900 pixels gives 3x.
		return screenHeight / 300f;
	}

	public void draw(Canvas canvas, int enemyTick) {
		if (state == State.RUNNING || state == State.WAITING) {
			if (enemyTick > 200) {
				if (!started) {
					started = true;
				}
			}

			if (started) {
				if (active) {
					// Tests against the whole sheet width, so the enemy stays active until x is
					// below minus that width.
					if ((x + bitmap.getWidth()) < 0) {
						active = false;
					} else {
						if (state == State.RUNNING) {
							x -= 10;
						}

						dstRect.right = (int) (x + frameWidth);
						dstRect.bottom = (int) (y + frameHeight);
						dstRect.left = x;
						dstRect.top = y;

						canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
					}
				} else {
					// random chance to bring a new enemy in
					if (enemyTick % Math.floor(Math.random() * 30) == 0) {
						// Spawns when enemyTick divides evenly by a random whole number from 0 to
						// 29; a divisor of 0 gives NaN and no spawn.
						spawn();
					}
				}
			}
		}
	}

	public int getSpawnMargin() {
		return screenHeight / 4;
	}

	public void recycle() {
		bitmap.recycle();
	}

	public void reset() {
		int minY = getSpawnMargin();
		int maxY = screenHeight - getSpawnMargin();
		y = minY + (int) (Math.random() * (double) (maxY - minY + 1));
		x = screenWidth;

		lane = random.nextInt(6);

		srcRect = new Rect((int) (lane * frameWidth), 0, (int) (lane * frameWidth + frameWidth), (int) frameHeight);
		dstRect = new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());

		started = false;
		active = false;
		paint = new Paint();
	}

}
