/*
 * Plays a 4 by 4 explosion sprite sheet once, drawing into a rectangle the caller supplies. Each
 * draw call while RUNNING shows the next frame, walking across a row and then down. After the
 * sixteenth frame it sets the state to WAITING. reset rewinds the frame counters but leaves the
 * state unchanged.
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

public class ExplosionSprite extends Sprite {

	private int frameColumn = 0;
	private int frameRow = 0;
	private int tick;

	private final Context context;
	private final Bitmap bitmap;
	private final int frameWidth, frameHeight;
	private Paint paint;

	public ExplosionSprite(Context context) {
		super(context);
		this.context = context;

		bitmap = loadBitmap(R.drawable.explosion);
		frameWidth = bitmap.getWidth() / 4;
		frameHeight = bitmap.getHeight() / 4;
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

	@Override
	public float scale(Context context) {
		// Sizes the sheet to the screen width, e.g. 1024 pixels doubles it.
		return (float) screenWidth / (float) 512;
	}

	public void draw(Canvas canvas, Rect rect) {
		if (state == State.RUNNING) {
			int playAt = 1;

			// With playAt at 1 the counter reaches it on every call, so a frame is drawn on each
			// call.
			if (++tick == playAt) {
				tick = 0;

				// frameRow picks the horizontal cell and frameColumn the vertical one; the
				// destination is a copy of the given rect.
				canvas.drawBitmap(bitmap, new Rect(frameRow * frameWidth, frameColumn * frameHeight, frameRow * frameWidth
						+ frameWidth, frameColumn * frameHeight + frameHeight), new Rect(rect), paint);

				frameRow++;
				if (frameRow > 3) {
					frameRow = 0;
					frameColumn++;
				}

				// all 4x4 frames shown
				if (frameColumn > 3) {
					state = State.WAITING;
				}
			}
		}
	}

	public void recycle() {
		bitmap.recycle();
	}

	public void reset() {
		frameColumn = 0;
		frameRow = 0;
		tick = 0;
		paint = new Paint();
	}

}
