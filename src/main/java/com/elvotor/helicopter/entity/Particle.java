/*
 * Holds one spark's state for SparkEffect: the current alpha in value, the peak alpha in limit,
 * its rectangle, whether it is still fading in, and in size the pixels it moves left per call.
 */
package com.elvotor.helicopter.entity;

import android.graphics.Rect;

public class Particle {
	private int value;
	private int limit;
	private Rect bounds;
	private boolean active;
	private int size;

	public int getValue() {
		return value;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public Rect getBounds() {
		return bounds;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public boolean isActive() {
		return active;
	}

}
