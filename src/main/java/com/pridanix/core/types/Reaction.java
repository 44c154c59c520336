/*
 * Lists reaction codes as sequential numbers rather than bit flags, and parses a space-separated
 * list of names into an ordered list of those codes. Because the codes are plain numbers, several
 * reactions are kept as separate list entries instead of being ORed into one mask.
 */
package com.pridanix.core.types;

import java.util.ArrayList;

public class Reaction {

    public static final int MAX = 30;

    /**
     * Values run from 0 to 24, one apart, and differ from the Action constants with the same
     * names: PICK is 12 here but 2 in Action, so the two sets are not interchangeable.
     */
    public static final byte NONE  = 0;
    public static final byte CRAFT   = 1;
    public static final byte SWITCH  = 2;
    public static final byte VIEW    = 3;
    public static final byte ROTATE  = 4;
    public static final byte EXTRACT = 5;
    public static final byte STASH   = 6;
    public static final byte STRIP   = 7;
    public static final byte EQUIP   = 8;
    public static final byte ATTACK  = 9;
    public static final byte HIT     = 10;
    public static final byte DROP    = 11;
    public static final byte PICK    = 12;
    public static final byte CONSUME = 13;
    public static final byte DEAD    = 14;
    public static final byte HEAL    = 15;
    public static final byte DENIED  = 16;
    public static final byte RESPAWN = 17;
    public static final byte CRAFTED = 18;
    public static final byte MODIFY  = 19;
    public static final byte RENAME  = 20;
    public static final byte COMPLETED    = 21;
    public static final byte STUCK        = 22;
    public static final byte NOT_ENOUGH_CREDITS = 23;
    public static final byte FAILED       = 24;

    /**
     * Returns a new list in token order with duplicates kept and case ignored, so "hit dead hit"
     * gives [10, 14, 10]; unknown tokens are skipped, and text with no recognised token yields an
     * empty list.
     */
    public static ArrayList<Byte> parseActions(String text) {
        String[] actions = text.split(" ");
        ArrayList<Byte> reactions = new ArrayList<Byte>();
        for(int i = 0; i < actions.length; i++) {
            String token = actions[i];

            // Each byte constant is boxed to Byte by add. NONE and NOT_ENOUGH_CREDITS have no
            // token in this chain, so this parser never returns them.
            if(token.equalsIgnoreCase("CRAFT"))            reactions.add(CRAFT);
            else if(token.equalsIgnoreCase("PICK"))        reactions.add(PICK);
            else if(token.equalsIgnoreCase("SWITCH"))      reactions.add(SWITCH);
            else if(token.equalsIgnoreCase("VIEW"))        reactions.add(VIEW);
            else if(token.equalsIgnoreCase("ROTATE"))      reactions.add(ROTATE);
            else if(token.equalsIgnoreCase("EXTRACT"))     reactions.add(EXTRACT);
            else if(token.equalsIgnoreCase("STASH"))       reactions.add(STASH);
            else if(token.equalsIgnoreCase("STRIP"))       reactions.add(STRIP);
            else if(token.equalsIgnoreCase("EQUIP"))       reactions.add(EQUIP);
            else if(token.equalsIgnoreCase("ATTACK"))      reactions.add(ATTACK);
            else if(token.equalsIgnoreCase("HIT"))         reactions.add(HIT);
            else if(token.equalsIgnoreCase("DROP"))        reactions.add(DROP);
            else if(token.equalsIgnoreCase("CONSUME"))     reactions.add(CONSUME);
            else if(token.equalsIgnoreCase("DEAD"))        reactions.add(DEAD);
            else if(token.equalsIgnoreCase("HEAL"))        reactions.add(HEAL);
            else if(token.equalsIgnoreCase("DENIED"))      reactions.add(DENIED);
            else if(token.equalsIgnoreCase("RESPAWN"))     reactions.add(RESPAWN);
            else if(token.equalsIgnoreCase("CRAFTED"))     reactions.add(CRAFTED);
            else if(token.equalsIgnoreCase("MODIFY"))      reactions.add(MODIFY);
            else if(token.equalsIgnoreCase("RENAME"))      reactions.add(RENAME);
            else if(token.equalsIgnoreCase("COMPLETED"))   reactions.add(COMPLETED);
            else if(token.equalsIgnoreCase("STUCK"))       reactions.add(STUCK);
            else if(token.equalsIgnoreCase("FAILED"))      reactions.add(FAILED);
        }
        return reactions;
    }
}
