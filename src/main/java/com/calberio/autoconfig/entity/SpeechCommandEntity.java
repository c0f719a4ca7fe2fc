package com.calberio.autoconfig.entity;

/**
 * The point on the TV screen that a voice command taps.
 */
public class SpeechCommandEntity {
	private float x;
	private float y;

	public SpeechCommandEntity(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
