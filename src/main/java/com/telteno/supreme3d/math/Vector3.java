/*
 * Holds a 3-component float vector in public fields that callers read and change in place.
 */
package com.telteno.supreme3d.math;

/** A point or direction in 3D space. */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Scales the vector to length 1. */
	public void normalize() {
		// Example: (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8). A zero vector divides 0 by 0,
		// and every component becomes NaN.
		float length = (float) Math.sqrt(x * x + y * y + z * z);
		x /= length;
		y /= length;
		z /= length;
	}
}
