/*
 * Holds an immutable span of floats and maps a fraction onto it by straight-line interpolation.
 */
package com.telteno.supreme3d.math;

/** A span of values from min to max. */
public class Range {
	private final float min;
	private final float max;

	public Range(float min, float max) {
		this.min = min;
		this.max = max;
	}

	/** Maps t in [0, 1) onto the range: 0 gives min, and values near 1 come near max. */
	public float getValue(float t) {
		// Example: Range(2, 10).getValue(0.25) = 2 + 8 * 0.25 = 4. t is not clamped, so values
		// outside 0 to 1 go past the ends.
		return min + (max - min) * t;
	}
}
