/*
 * Holds a list of bitmaps used as animation frames, with a frame counter that cycles from zero up
 * to maxLength minus one, plus a position, size and pack name set by callers.
 */
package com.elvotor.helicopter.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class MyBitmap {

	/**
	 * Current frame index; getCounter(true) advances it.
	 */
	private int counter;
	/**
	 * Wrap limit for the counter; it is not tied to how many bitmaps are in the list.
	 */
	private int maxLength;
	private int left;
	private int top;
	private int width;
	private int height;
	private String packName;
	private final ArrayList<Bitmap> packArray;
	private final Context context;

	public MyBitmap(Context context, int length) {
		this.context = context;
		counter = 0;
		maxLength = length;
		packArray = new ArrayList<Bitmap>(length);
	}

	public void addBitmap(Bitmap bmp) {
		// Width and height are overwritten by each added bitmap, so they reflect the most recently
		// added one.
		width = bmp.getWidth();
		height = bmp.getHeight();
		packArray.add(bmp);
	}
	
	public void recycleBmp(){
		// The list is not cleared, so the recycled bitmaps stay in it.
		for (Bitmap bmp : packArray) {
			bmp.recycle();
		}
	}
	
	public ArrayList<Bitmap> getPackArray() {
		return packArray;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * With state true it advances and wraps; with maxLength 3 the values go 1, 2, 0, 1. If
	 * maxLength is zero or less, it always returns 0. With state false it only reads the counter.
	 */
	public int getCounter(boolean state) {
		if (state) {
			counter++;
			if (counter >= maxLength)
				counter = 0;
		}
		return counter;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	/**
	 * No range check; a value at or above maxLength becomes 0 on the next advance.
	 */
	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
