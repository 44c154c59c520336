/*
 * Plain message naming a target entity, a position and the slot an item comes from.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

/**
 * Also carries drag and extract requests. fromSlot is -1 for the target alone.
 */
public class Drop extends Identifiable {
    public int targetId;
    public int x;
    public int y;
    public int fromSlot;
}
