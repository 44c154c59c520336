/*
 * Plain data holder for a crafting request. All fields are public and stay zero or false until the
 * sender fills them.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

/**
 * Asks the crafter to make amount items of dnaToCraftId with the given recipe index.
 */
public class Craft extends Identifiable {
    public int crafterId;
    public short dnaToCraftId;
    public int x;
    public int y;
    public boolean pick;
    public short amount;
    public int recipe;
    public int credits;
}
