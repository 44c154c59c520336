/*
 * Builds a seeded permutation table once and answers every noise2 query from it, with no further
 * state, so the same seed and input always give the same value.
 */
package com.pridanix.server.util;

import java.util.Random;

/**
 * 2D gradient noise: smooth, the same for the same seed, roughly in [-1, 1].
 */
public class PerlinNoise {
	private final int[] perm = new int[512];

	public PerlinNoise() {
		this(0);
	}

	public PerlinNoise(int seed) {
		Random random = new Random(seed);
		for (int i = 0; i < 256; i++) {
			perm[i] = i;
		}
		// A Fisher–Yates shuffle of 0..255 driven by the seeded Random, so equal seeds give equal
		// tables.
		for (int i = 255; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = perm[i];
			perm[i] = perm[j];
			perm[j] = t;
		}
		// The doubled table lets a + 1 and b + 1 run past 255 without wrapping: a is at most 255 +
		// 255, so a + 1 stays below 512.
		System.arraycopy(perm, 0, perm, 256, 256);
	}

	public float noise2(float x, float y) {
		int xf = (int) Math.floor(x);
		int yf = (int) Math.floor(y);
		// Masking wraps coordinates every 256 units, so noise2(x, y) equals noise2(x + 256, y).
		int xi = xf & 255;
		int yi = yf & 255;
		x -= xf;
		y -= yf;
		float u = fade(x);
		float v = fade(y);
		int a = perm[xi] + yi;
		int b = perm[xi + 1] + yi;
		float n0 = lerp(u, grad(perm[a], x, y), grad(perm[b], x - 1, y));
		float n1 = lerp(u, grad(perm[a + 1], x, y - 1), grad(perm[b + 1], x - 1, y - 1));
		return lerp(v, n0, n1);
	}

	private static float fade(float t) {
		// The curve 6t^5 - 15t^4 + 10t^3 maps 0 to 0 and 1 to 1 with flat ends, so neighbouring
		// cells join smoothly.
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	private static float lerp(float t, float a, float b) {
		return a + t * (b - a);
	}

	/** Dot product with one of eight gradients */
	private static float grad(int hash, float x, float y) {
		switch (hash & 7) {
		case 0: return x + y;
		case 1: return -x + y;
		case 2: return x - y;
		case 3: return -x - y;
		case 4: return x;
		case 5: return -x;
		case 6: return y;
		default: return -y;
		}
	}
}
