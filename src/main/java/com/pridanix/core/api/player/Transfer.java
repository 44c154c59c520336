/*
 * Plain message moving a count of items from a slot of one entity to a slot of another.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

/**
 * Moves amount items from a slot of fromId into a slot of toId; a negative toId means the actor.
 */
public class Transfer extends Identifiable {
    public int fromId;
    public int fromSlot;
    public int amount;
    public int toId;
    public int toSlot;
}
