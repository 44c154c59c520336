package com.pridanix.core.api.world;

/**
 * Holds all the land
 *
 */
public class Terrain {
    /**
     * Plain holder; fields are public and set by whoever loads it.
     */
    public int size;

    /**
     * Land cells
     */
    public byte[][] data;
}
