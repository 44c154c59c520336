/*
 * The light settings of a dna: its range and its RGB colour.
 */
package com.pridanix.core.api.dna;

/**
 * Light range in cells and its colour, each channel 0 to 1.
 */
public class Light {
	public float range;
	public float r;
	public float g;
	public float b;
}
