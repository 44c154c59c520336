/*
 * The generation settings of a dna, counted in ticks.
 */
package com.pridanix.core.api.dna;

/**
 * Every interval ticks one of dnas is made inside the container.
 */
public class Generate {
	public short interval;
	public short[] dnas;
}
