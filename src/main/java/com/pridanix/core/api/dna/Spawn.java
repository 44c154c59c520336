/*
 * The spawn settings of a dna: the interval, the radius in cells and the candidate dnas.
 */
package com.pridanix.core.api.dna;

/**
 * Every interval ticks one of dnas is placed within range cells.
 */
public class Spawn {
	public short interval;
	public short range;
	public short[] dnas;
}
