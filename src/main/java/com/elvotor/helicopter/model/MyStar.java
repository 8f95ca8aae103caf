/*
 * Plain holder for one menu star's square, horizontal speed, peak alpha, current alpha and fade
 * direction, read and changed by MenuStars.
 */
package com.elvotor.helicopter.model;

import android.graphics.Rect;

public class MyStar {
	
	/* VARIABLES ----------------------------------------------------------- */
	private int shift;
	/**
	 * getRect returns this same object, and MenuStars edits its edges in place.
	 */
	private Rect rect;
	private int maxColor;
	/**
	 * Alpha from 0 to 255, used as the first two hex digits of the star colour.
	 */
	private int colorAlpha;
	/**
	 * True while fading in; MenuStars resets it to true when a star is relocated.
	 */
	private boolean isIncreasing;
	
	/* SETTERS - GETTERS --------------------------------------------------- */
	public int getShift() {
		return shift;
	}

	public void setShift(int shift) {
		this.shift = shift;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public int getMaxColor() {
		return maxColor;
	}

	public void setMaxColor(int maxColor) {
		this.maxColor = maxColor;
	}

	public int getColorAlpha() {
		return colorAlpha;
	}

	public void setColorAlpha(int colorAlpha) {
		this.colorAlpha = colorAlpha;
	}

	public boolean isIncreasing() {
		return isIncreasing;
	}

	public void setIncreasing(boolean isIncreasing) {
		this.isIncreasing = isIncreasing;
	}
	
}
