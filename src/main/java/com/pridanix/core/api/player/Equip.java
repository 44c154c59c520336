/*
 * Plain message naming an item and the equip and inventory slots it moves between.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

/**
 * An equipSlot of 0 strips the item into toSlot.
 */
public class Equip extends Identifiable {
    public int itemId;
    public byte equipSlot;
    public byte toSlot;
}
