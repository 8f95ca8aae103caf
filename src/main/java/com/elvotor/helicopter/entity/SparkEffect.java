/*
 * Draws a field of square sparks that fade in to a random peak alpha, fade out, and reappear
 * elsewhere. The constructor builds the given number of Particle objects. Each draw call steps
 * every spark's alpha by 5 and builds an ARGB color string from it and colorSuffix. It can also
 * shift the spark left by its speed, and it relocates the spark once the alpha reaches 0.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class SparkEffect extends Sprite {
	private Paint paint;
	private int count;
	private ArrayList<Particle> sparks;
	/**
	 * Supplies the RGB digits that follow the two alpha digits in the color string.
	 */
	private static String colorSuffix = "AFB7A3";

	public SparkEffect(Context context, int sparkCount) {
		super(context);

		count = sparkCount;
		spawnSparks();
	}

	public void draw(Canvas canvas, boolean updatePosition) {
		int step = 5;
		int minAlpha = 0;
		int maxAlpha = 255;

		for (Particle spark : sparks) {
			String newColorHex;
			// fade the alpha in up to the spark's limit, then fade it out
			if ((spark.getValue() < spark.getLimit()) && spark.isActive()) {
				// While fading in, alpha rises by 5 and is held at 255 at most. Values below 16
				// get a leading 0 so the string keeps two alpha digits, e.g. 5 becomes 05.
				int newColor = spark.getValue() + step;
				newColorHex = Integer.toHexString(newColor);

				if (newColorHex.length() == 1) {
					newColorHex = "0" + newColorHex;
				} else {
					if (newColor > maxAlpha) {
						newColorHex = Integer.toHexString(maxAlpha);
						newColor = maxAlpha;
					}
				}

				spark.setValue(newColor);
			} else {
				// Once the limit is reached the spark stays inactive, so it keeps fading out until
				// it reaches 0.
				spark.setActive(false);

				int newColor = spark.getValue() - step;
				if (newColor < minAlpha) {
					newColor = minAlpha;
				}

				newColorHex = Integer.toHexString(newColor);

				if (newColorHex.length() == 1) {
					newColorHex = "0" + newColorHex;
				}

				spark.setValue(newColor);

				if (newColor < 0) {
					spark.setValue(0);
				}
			}

			try {
				paint.setColor(Color.parseColor("#" + newColorHex + colorSuffix));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// size holds the speed set in spawnSparks, so a speed of 3 moves the spark 3 pixels
			// left per call.
			if (updatePosition) {
				spark.getBounds().left = spark.getBounds().left - spark.getSize();
				spark.getBounds().right = spark.getBounds().right - spark.getSize();
			}

			canvas.drawRect(spark.getBounds(), paint);

			// faded out completely: move it to a new random place
			if (spark.getValue() <= 0) {
				// Relocation keeps the spark's speed and keeps its corner 5 pixels inside the
				// screen edges, then restarts the fade-in.
				int maxX = screenWidth - 5;
				int minX = 5;
				int maxY = screenHeight - 5;
				int minY = 5;
				int newX = minX + (int) (Math.random() * (double) (maxX - minX + 1));
				int newY = minY + (int) (Math.random() * (double) (maxY - minY + 1));
				int sparkSize = randomInt(5, 15);

				spark.getBounds().left = newX;
				spark.getBounds().top = newY;
				spark.getBounds().right = newX + sparkSize;
				spark.getBounds().bottom = newY + sparkSize;
				spark.setActive(true);
			}
		}
	}

	public void spawnSparks() {
		int startingValue = Integer.parseInt("00", 16);

		if (sparks == null) {
			sparks = new ArrayList<Particle>(count);
		} else {
			sparks.clear();
		}

		for (int i = 0; i < count; i++) {
			Particle spark = new Particle();
			int maxX = screenWidth - 5;
			int minX = 5;
			int maxY = screenHeight - 5;
			int minY = 5;
			int x = minX + (int) (Math.random() * (double) (maxX - minX + 1));
			int y = minY + (int) (Math.random() * ((double) maxY - minY + 1));
			int brightness = randomInt(75, 255);
			int speed = randomInt(1, 5);
			int sparkSize = randomInt(5, 15);

			spark.setSize(speed);
			spark.setActive(true);
			spark.setLimit(brightness);
			spark.setValue(startingValue);
			spark.setBounds(new Rect(x, y, x + sparkSize, y + sparkSize));
			sparks.add(spark);
		}

		paint = new Paint();
	}

}
