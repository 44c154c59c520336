/*
 * The container settings of a dna; Inventory makes one slot for each unit of size.
 */
package com.pridanix.core.api.dna;

/**
 * size slots; a non-empty dnas list is the only dnas accepted. A stash keeps its contents from
 * morphing and expiring.
 */
public class Container {
	/**
	 * size is a byte, so it holds at most 127 slots.
	 */
	public byte size;
	public short[] dnas;
	public boolean stash;
}
