/*
 * Holds plain data for one light, which is filled in again on each pass.
 */
package com.pridanix.client.game.light;

/**
 * A point light recorded by LightMap in the current pass: position, squared radius and colour.
 */
public class Light {
	/**
	 * radiusSquared lets a distance test compare squared values without taking a square root.
	 */
	public float x, y, radiusSquared, r, g, b;
}
