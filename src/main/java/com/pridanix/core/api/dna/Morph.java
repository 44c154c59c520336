/*
 * For example, delay 20 with a single dna turns the entity into that dna after 20 ticks.
 */
package com.pridanix.core.api.dna;

/**
 * After delay ticks the entity becomes one of dnas, or is removed when dnas is empty.
 */
public class Morph {
	public short delay;
	public short[] dnas;
}
