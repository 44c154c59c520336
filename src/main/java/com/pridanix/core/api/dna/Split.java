/*
 * For example, amountsAndDnas {3, 5} places three of dna 5 within range.
 */
package com.pridanix.core.api.dna;

/**
 * On death, (amount, dna id) pairs placed within range; with random each one is rolled.
 */
public class Split {
	public boolean random;
	public short range;
	public short[] amountsAndDnas;
}
