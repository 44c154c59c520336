/*
 * Names equipment slots as single-bit values, builds a mask from space-separated slot names, and
 * turns one slot value back into a display name.
 */
package com.pridanix.core.types;

public class EquipSlot {

    public static final byte NONE  = 0;
    public static final byte HEAD  = 1;
    public static final byte BODY  = 2;
    public static final byte FEET  = 4;
    public static final byte LEFT_HAND = 8;
    public static final byte RIGHT_HAND = 16;

    /**
     * Each recognised token ORs in its bit, case ignored, and other tokens are skipped, so "head
     * feet" yields 1|4 = 5.
     */
    public static int parse(String text) {
        String[] slots = text.split(" ");
        int value = 0;
        for(int i = 0; i < slots.length; i++) {
            String token = slots[i];

            if     (token.equalsIgnoreCase("head"))      value |= HEAD;
            else if(token.equalsIgnoreCase("body"))      value |= BODY;
            else if(token.equalsIgnoreCase("feet"))      value |= FEET;
            else if(token.equalsIgnoreCase("lefthand"))  value |= LEFT_HAND;
            else if(token.equalsIgnoreCase("righthand")) value |= RIGHT_HAND;
        }
        return value;
    }

    /**
     * Only exact single-slot values have a name; a combined mask such as 5 falls to default and
     * reads "Invalid".
     */
    public static String toString(int slot) {
        String s;
        switch (slot) {
            case HEAD:       s = "Head"; break;
            case BODY:       s = "Body"; break;
            case FEET:       s = "Feet"; break;
            case LEFT_HAND:  s = "Left Hand"; break;
            case RIGHT_HAND: s = "Right Hand"; break;
            case NONE:       s = "None"; break;
            default:         s = "Invalid"; break;
        }
        return s;
    }
}
