/*
 * The extraction settings of a dna: one dna and an int of the surfaces it can be extracted from.
 */
package com.pridanix.core.api.dna;

/**
 * The dna extracted into the container, and the surfaces it can be extracted from.
 */
public class Extract {
	public short dna;
	public int surfaces;
}
