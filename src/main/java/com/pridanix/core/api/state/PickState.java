/*
 * Tracks where an entity sits inside a container: parentId and slot use -1 for none, and an
 * equipped value of 0 means not equipped.
 */
package com.pridanix.core.api.state;

import com.pridanix.core.api.Identifiable;

public class PickState extends Identifiable {
    public int parentId; // parent empty -> entity is not inside any container
    public int slot;
    public byte equipped; // 0 - not equipped, otherwise container specific value

    public PickState() {
        parentId = -1;
        slot = -1;
    }


    public static PickState copy(PickState src, PickState dst) {
        if (dst == null) {
            dst = new PickState();
        }
        dst.id = src.id;
        dst.parentId = src.parentId;
        dst.slot = src.slot;
        dst.equipped = src.equipped;

        return dst;
    }


    public boolean isInsideContainer() {
        return parentId >= 0;
    }


    public boolean isHidden() {
        // Hidden means stored inside a container without being equipped.
        return parentId >= 0 && equipped == 0;
    }


    /**
     * Restores all three placement fields to the unparented defaults the constructor sets.
     */
    public void removeParent() {
        parentId = -1;
        slot = -1;
        equipped = 0;
    }


    public boolean isEquipped() {
        return equipped != 0;
    }


    /**
     * Passing 0 returns true for any entity that is not equipped.
     */
    public boolean isEquipped(byte equipSlot) {
        return equipped == equipSlot;
    }
}
