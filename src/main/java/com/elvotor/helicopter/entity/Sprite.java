/*
 * Base class for game objects. It stores the screen size from display metrics at construction,
 * starts in the WAITING state, and has a default scale of screenWidth / 787 that subclasses
 * override.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;

public class Sprite {
	
	public State state;
	
	public final int screenWidth;
	
	public final int screenHeight;
	
	public boolean flipped;
	
	protected Context context;
	
	public Sprite(Context context) {
		this.state = State.WAITING;
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}
	
	public float scale(Context context) {
		return (float) screenWidth / 787.0f;
	}
	
	/**
	 * Both bounds are inclusive; for example, randomInt(2, 5) yields 2 to 5.
	 */
	public int randomInt(int min, int max) {
	    return min + (int)(Math.random() * ((max - min) + 1));
	}
	
	public void toggleFlipped() {
		flipped = !flipped;
	}

	public enum State {
		WAITING,
		RUNNING,
		CRASHED
	}
	
}
