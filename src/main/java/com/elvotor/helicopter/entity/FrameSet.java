/*
 * Holds a list of bitmaps with a name, a delay and an index, plus a counter that cycles through
 * the capacity given at construction.
 */
package com.elvotor.helicopter.entity;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class FrameSet {

	private String name;
	private int capacity;
	private int delay;
	private int counter = 0;
	private int index;
	private final ArrayList<Bitmap> frames;

	public FrameSet(Context context, int frameCount) {
		capacity = frameCount;
		frames = new ArrayList<Bitmap>(frameCount);
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Steps the counter only when advancing, wrapping to 0 at capacity; with capacity 3 it returns
	 * 1, 2, 0, 1. Otherwise it returns the current value unchanged.
	 */
	public int advance(boolean advancing) {
		if (advancing) {
			counter++;
			if (counter >= capacity) {
				counter = 0;
			}
		}
		return counter;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void addFrame(Bitmap frame) {
		int w = frame.getWidth();
		int h = frame.getHeight();
		frames.add(frame);
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Bitmap> getFrames() {
		return frames;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getName() {
		return name;
	}

	public int getDelay() {
		return delay;
	}

	public void recycleAll() {
		for (Bitmap bmp : frames) {
			bmp.recycle();
		}
	}

}
