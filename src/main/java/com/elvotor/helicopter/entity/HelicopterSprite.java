/*
 * Loads the chosen helicopter animation and simulates its flight. The constructor reads the
 * selected pack name from the settings preferences, looks up a string array of drawable names with
 * that name, marks the pack as used, and checks whether every pack has been used. draw applies
 * tap-driven velocity and cycles frames only while RUNNING, and just redraws the current frame
 * while WAITING.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.elvotor.helicopter.main.MainActivity;

public class HelicopterSprite extends Sprite {
	private final Context context;
	private final SharedPreferences prefs;

	private Bitmap[] frames;

	public int x, y;
	public double velocity = 0;
	public State state = State.WAITING;

	private int frameIndex;
	private int frameTick;
	private Paint paint;

	public HelicopterSprite(Context context) {
		super(context);
		this.context = context;

		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String spritePackString = prefs.getString("spritePackString", "sprite_heli");
		int spritePackIdInt = prefs.getInt("spritePackIdInt", 0);
		final String drawableSpritePackArray = spritePackString;

		final int strId = context.getResources().getIdentifier(drawableSpritePackArray, "array", context.getPackageName());
		final String[] arr = context.getResources().getStringArray(strId);

		Editor editor = prefs.edit();
		// Stores char plus the pack id as true; unlockSpritePack reads these flags.
		editor.putBoolean("char" + spritePackIdInt, true);
		editor.commit();

		unlockSpritePack();

		frames = new Bitmap[arr.length];
		for (int i = 0; i < arr.length; i++) {
			frames[i] = loadBitmap(context.getResources().getIdentifier(arr[i], "drawable", context.getPackageName()));
		}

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

	private void unlockSpritePack() {
		boolean isUnlocked = true;
		// Requires char0 through char15 to be true; setting j to 16 stops the loop at the first
		// false one.
		for (int j = 0; j < 16; j++) {
			isUnlocked = prefs.getBoolean("char" + j, false);

			if (!isUnlocked) {
				j = 16;
			}
		}
		if (isUnlocked) {
			// Any failure here, including a context that is not a MainActivity, is ignored.
			try {
				((MainActivity) context).unlockUniversalGamer();
			} catch (Exception e) {
			}
		}
	}

	private boolean framesLoaded() {
		for (Bitmap f : frames) {
			// A recycled frame cannot be drawn, so draw does nothing after recycle.
			if (f.isRecycled()) {
				return false;
			}
		}
		return true;
	}

	public void draw(Canvas canvas, boolean isScreenTapped) {
		if (framesLoaded()) {
			if (state == State.RUNNING) {
				if (isScreenTapped) {
					velocity -= 0.5;
				} else {
					velocity += 0.4;
				}
				// The compound assignment truncates toward zero. From y 100 at rest, velocity 0.4
				// and then 0.8 leave y at 100, and the next step of 1.2 moves it 1 pixel.
				y += velocity;

				canvas.drawBitmap(frames[frameIndex], x, y, paint);

				frameTick++;
				// The frame changes on every third RUNNING call.
				if (frameTick > 2) {
					frameTick = 0;
					frameIndex++;
					if (frameIndex > (frames.length - 1)) {
						frameIndex = 0;
					}
				}
			} else if (state == State.WAITING) {
				canvas.drawBitmap(frames[frameIndex], x, y, paint);
			}
		}
	}

	public Rect getBounds() {
		return new Rect(x, y, x + frames[0].getWidth(), y + frames[0].getHeight());
	}

	public int getStartX() {
		// Places the helicopter at two fifteenths of the width, e.g. 1080 gives 144.
		int fraction = screenWidth / 15;
		return 2 * fraction;
	}

	public void recycle() {
		for (Bitmap f : frames) {
			f.recycle();
		}
	}

	public void reset() {
		x = getStartX();
		y = (screenHeight / 2) - (frames[0].getHeight() / 2);
		velocity = 0;
		frameIndex = 0;
		frameTick = 0;
		paint = new Paint();
	}

}
