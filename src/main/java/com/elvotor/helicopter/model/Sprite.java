/*
 * Base class for the game's screen objects. It records the display size in pixels once at
 * construction and holds a shared state enum, toggle flags, and helpers for bitmap scaling,
 * collision tolerance and random integers.
 */
package com.elvotor.helicopter.model;

import android.content.Context;

public class Sprite {
	
	public static enum State {
		WAITING, RUNNING, CRASHED
	}

	public final int width, height;
	
	public State state = State.WAITING;
	protected Context context;

	public boolean isRunning;
	public boolean musicState;
	public boolean soundState;
	
	public final static int MOVE_BLOCK_SIZE = 10;
	public final static int SCENE_PARTS = 4;
	public final static int TOUCH_TOLLERANCE = 20;


	public Sprite(Context context) {
		this.context = context;
		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
	}

	// change the state
	public void changeState(){
		isRunning = !isRunning;
	}

	public void changeMusicState(){
		musicState = !musicState;
	}
	public void changeSoundState(){
		soundState = !soundState;
	}

	public int getScreenBottom(){
		return height;
	}
	public int getScreenRight(){
		return width;
	}
	
	public float getScaleFactor(Context context) {
		// Default bitmap scale relative to screen width; subclasses override the divisor.
		return (float) width / 787;
	}
	
	public int getCollisionTolerance(){
		return height / 50;
	}
	
	// generate int random number in a range
	public int generateRandomNumber(int min, int max) {
		// Both ends are included: min 2, max 5 gives 2, 3, 4 or 5.
		return (int) (Math.random() * (max - min + 1)) + min;
	}
	
}
