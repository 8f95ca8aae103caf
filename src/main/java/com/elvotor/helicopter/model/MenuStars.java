/*
 * Builds a set of small square stars at random spots inside the inherited width and height,
 * keeping a 5-pixel margin from each edge. Each star gets a random peak alpha, speed and size.
 * Each call to render moves every star one step of a fade cycle: alpha rises by 5 until it reaches
 * the star's peak, then falls by 5 to zero. When a star fades out it jumps to a new random spot
 * and size and starts fading in again. If asked, render also slides each star left by its speed.
 */
package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class MenuStars extends Sprite {

	/* CONSTANTS ----------------------------------------------------------- */
	private static final int SCREEN_CORNER = 5;
	/**
	 * Static, so the colour-taking constructor changes the star colour for every MenuStars
	 * instance, not just the new one.
	 */
	private static String COLOR_STAR = "AFB7A3";
	
	/* OBJECTS ------------------------------------------------------------- */
	private final Context context;
	private ArrayList<MyStar> myStars;
	private Paint paint;
	
	/* VARIABLES ----------------------------------------------------------- */
	private int maxStars;

	public MenuStars(Context context, int number) {
		super(context);
		this.context = context;
		
		this.maxStars = number;
		
		setDefaultValues();
	}

	/**
	 * The colour must be six hex digits with no "#", because render builds "#" plus two alpha
	 * digits plus this value; a malformed value makes every parse in render fail.
	 */
	public MenuStars(Context context, String color) {
		super(context);
		this.context = context;
		
		MenuStars.COLOR_STAR = color;
		
		setDefaultValues();
	}

	/* DEFAULTS ------------------------------------------------------------ */
	/******************************************************************************
	 * Method:              setDefaultValues
	 * Description:         respawns every field/object to a default state
	 ******************************************************************************/
	public void setDefaultValues(){
		// Every star starts fully transparent, so it fades in from zero on the first frames.
		int alpha = Integer.parseInt("00", 16);
		MyStar tmpStar;

		int tmpRandStarLeft;
		int tmpRandStarTop;
		int tmpRandStarMax;
		int tmpRandStarSpeed;
		int tmpRandStarSize;

		// A repeat call reuses the existing list and clears it, so old stars are replaced rather
		// than kept.
		if(myStars == null) myStars = new ArrayList<MyStar>(maxStars);
		else myStars.clear();

		for (int i = 0; i < maxStars; i++) {
			tmpStar = new MyStar();
			// Gives a value from the margin to width minus the margin, inclusive; with width 100,
			// (int)(random*91) is 0..90, so left is 5..95.
			tmpRandStarLeft = (int) (Math.random() * (width - SCREEN_CORNER - SCREEN_CORNER + 1)) + SCREEN_CORNER;
			tmpRandStarTop = (int) (Math.random() * (height - SCREEN_CORNER - SCREEN_CORNER + 1)) + SCREEN_CORNER;
			tmpRandStarMax = generateRandomNumber(75, 255);
			tmpRandStarSpeed = generateRandomNumber(1, 5);
			tmpRandStarSize = generateRandomNumber(5, 15);
			
			// The shift is used only when render is called with movable true.
			tmpStar.setShift(tmpRandStarSpeed);
			tmpStar.setIncreasing(true);
			tmpStar.setMaxColor(tmpRandStarMax);
			tmpStar.setColorAlpha(alpha);
			tmpStar.setRect(new Rect(tmpRandStarLeft, tmpRandStarTop,
					tmpRandStarLeft + tmpRandStarSize,
					tmpRandStarTop + tmpRandStarSize));
			myStars.add(tmpStar);
		}
		
		paint = new Paint();
	}
	
	/* GRAPHICS ------------------------------------------------------------ */
	/******************************************************************************
	 * Method:              render
	 * Description:         graphics subsystem
	 *
	 * @param canvas        canvas2d
	 * @param movable       are stars movable or static
	 ******************************************************************************/
	public void render(Canvas canvas, boolean movable) {
		int colorValueApp;
		String colorAlpha;
		for (MyStar s : myStars) {
			colorValueApp = s.getColorAlpha();

			// Once alpha reaches the peak, the star is marked as decreasing and stays that way
			// until it reaches zero, even though later values are below the peak.
			if (colorValueApp >= s.getMaxColor() || !s.isIncreasing()) {
				s.setIncreasing(false);
				colorValueApp -= 5;
				if (colorValueApp < 0)
					colorValueApp = 0;

				colorAlpha = Integer.toHexString(colorValueApp);

				// Pads to two hex digits so the colour string has eight digits; alpha 10 gives
				// "a", which becomes "0a".
				if (colorAlpha.length() == 1) {
					colorAlpha = "0" + colorAlpha;
				}

				s.setColorAlpha(colorValueApp);
				if (colorValueApp < 0) {
					s.setColorAlpha(0);
				}
			} else {
				colorValueApp += 5;
				colorAlpha = Integer.toHexString(colorValueApp);

				if (colorAlpha.length() == 1) {
					colorAlpha = "0" + colorAlpha;
				} else if (colorValueApp > 255) {
					colorValueApp = 255;
					colorAlpha = Integer.toHexString(colorValueApp);
				}

				s.setColorAlpha(colorValueApp);
			}

			try {
				// If parsing fails, the trace is printed and the paint keeps its previous colour
				// for this star.
				paint.setColor(Color.parseColor("#" + colorAlpha + COLOR_STAR));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the horizontal edges move; stars that slide off the left edge are not wrapped
			// and are relocated only when their alpha reaches zero.
			if (movable) {
				s.getRect().left = s.getRect().left - s.getShift();
				s.getRect().right = s.getRect().right - s.getShift();
			}

			canvas.drawRect(s.getRect(), paint);
			// Relocation happens after drawing, so the star's last frame at alpha zero is drawn at
			// its old spot. Speed and peak alpha are kept, and the next frame raises alpha from 0
			// to 5.
			if (s.getColorAlpha() <= 0) {
				int tmpRandStarLeft = (int) (Math.random() * (width - SCREEN_CORNER - SCREEN_CORNER + 1)) + SCREEN_CORNER;
				int tmpRandStarTop = (int) (Math.random() * (height - SCREEN_CORNER - SCREEN_CORNER + 1)) + SCREEN_CORNER;
				int tmpRandStarSize = generateRandomNumber(5, 15);
				
				s.getRect().left = tmpRandStarLeft;
				s.getRect().top = tmpRandStarTop;
				s.getRect().right = tmpRandStarLeft + tmpRandStarSize;
				s.getRect().bottom = tmpRandStarTop + tmpRandStarSize;
				s.setIncreasing(true);
			}
		}
	}

}
