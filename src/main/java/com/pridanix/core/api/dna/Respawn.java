/*
 * The respawn settings of a dna: the dnas whose entities mark respawn places.
 */
package com.pridanix.core.api.dna;

/**
 * Dnas whose nearest entity is the respawn place.
 */
public class Respawn {
	public short[] dnas;
}
