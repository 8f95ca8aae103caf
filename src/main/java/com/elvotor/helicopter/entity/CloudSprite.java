/*
 * Draws a drifting cloud and a background spark field on each call, paced by the caller's
 * enemyTick counter. The constructor loads three scaled cloud images and calls reset; draw waits
 * until the tick passes 150, then either moves a visible cloud left or, once it has left the
 * screen, tries a random spawn. The cloud only moves in the RUNNING state.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elvotor.helicopter.R;

import java.util.Random;

public class CloudSprite extends Sprite {
	private Context context;
	private final Bitmap[] frames;
	private Random random;
	private boolean visible;
	private boolean started;
	private final SparkEffect sparks;

	private Paint paint;
	private int cloudY;
	private int cloudX;
	private int frameIndex;

	public CloudSprite(Context context) {
		super(context);

		this.context = context;
		random = new Random();
		frames = new Bitmap[3];
		frames[0] = loadBitmap(R.drawable.cloud_1);
		frames[1] = loadBitmap(R.drawable.cloud_2);
		frames[2] = loadBitmap(R.drawable.cloud_3);

		sparks = new SparkEffect(context, 25);
		reset();
	}

	/**
	 * Decodes once with inJustDecodeBounds to read only the size, then decodes the pixels and
	 * scales both sides by scale(context).
	 */
	private Bitmap loadBitmap(int resourceId) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resourceId, options);

		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resourceId);
		return Bitmap.createScaledBitmap(src, Math.round(options.outWidth * scale(context)), Math.round(options.outHeight
				* scale(context)), true);
	}

	private void spawn() {
		visible = true;
		frameIndex = randomInt(0, 2);
		// nextInt needs a positive bound, so screenHeight must exceed half the first frame's
		// height; e.g. 800 and a 200-pixel frame give y from 0 to 699.
		cloudY = random.nextInt(screenHeight - frames[0].getHeight() / 2);
		cloudX = screenWidth;
	}

	public void draw(Canvas canvas, int enemyTick) {
		if (state == State.WAITING) {
			sparks.draw(canvas, false);
		} else {
			sparks.draw(canvas, true);
		}

		if (enemyTick > 150) {
			if (!started) {
				started = true;
			}
		}

		if (started) {
			if (visible) {
				if ((cloudX + frames[0].getWidth()) < 0) {
					visible = false;
				} else {
					if (state == State.RUNNING) {
						cloudX -= 10;
					}

					canvas.drawBitmap(frames[frameIndex], cloudX, cloudY, paint);
				}
			} else {
				// random chance to bring a new cloud in
				if (enemyTick % Math.floor(Math.random() * 30) == 0) {
					// Spawns when enemyTick divides evenly by a random whole number from 0 to 29;
					// a divisor of 0 yields NaN, which never equals 0, so no spawn happens on that
					// call.
					spawn();
				}
			}
		}
	}

	public void recycle() {
		for (Bitmap f : frames) {
			f.recycle();
		}
	}

	public void reset() {
		cloudY = random.nextInt(screenHeight - frames[0].getHeight() / 2);
		cloudX = screenWidth;
		started = false;
		visible = false;
		paint = new Paint();
	}

}
