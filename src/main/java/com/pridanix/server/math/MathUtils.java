package com.pridanix.server.math;

/**
 * The random and rounding helpers of the server, with libGDX's semantics.
 */
public final class MathUtils {

	private MathUtils() {
		// static access
	}

	/** Random number in [0, 1) */
	public static float random() {
		return com.badlogic.gdx.math.MathUtils.random();
	}

	/** Random number from 0 to range, inclusive */
	public static int random(int range) {
		return com.badlogic.gdx.math.MathUtils.random(range);
	}

	/** Random number from start to end, inclusive */
	public static int random(int start, int end) {
		return com.badlogic.gdx.math.MathUtils.random(start, end);
	}

	/** Random number in [start, end) */
	public static float random(float start, float end) {
		return com.badlogic.gdx.math.MathUtils.random(start, end);
	}

	public static boolean randomBoolean() {
		return com.badlogic.gdx.math.MathUtils.randomBoolean();
	}

	public static int round(float value) {
		return com.badlogic.gdx.math.MathUtils.round(value);
	}
}
