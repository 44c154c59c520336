package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;

/**
 * Player position state - player transform
 *
 */
public class PositionState extends Identifiable {
    /**
     * Position x in world
     */
    public int x;

    /**
     * Position y in world
     */
    public int y;

    public int rotation;

    /**
     * Type of the cell the player stands on
     */
    public short terrainDna;

    /**
     * Moves only the position; rotation and terrainDna stay as they are.
     */
    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies every field, creating a PositionState when dst is null; returns dst.
     */
    public static PositionState copy(PositionState src, PositionState dst) {
        if (dst == null) {
            dst = new PositionState();
        }
        dst.id = src.id;
        dst.x = src.x;
        dst.y = src.y;
        dst.rotation = src.rotation;
        dst.terrainDna = src.terrainDna;

        return dst;
    }
}
