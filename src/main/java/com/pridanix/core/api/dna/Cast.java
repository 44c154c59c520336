/*
 * The projectile settings of a dna: what is thrown, whether it is newly spawned, and its speed.
 */
package com.pridanix.core.api.dna;

/**
 * Dnas thrown at a target; with spawn set a new one is created for each throw.
 */
public class Cast {
	public short[] dnas;
	public boolean spawn;
	public float speed;
}
