/*
 * Defines sixteen single-bit group flags for classifying things, parses a space-separated list of
 * group names into a mask, and tests whether one mask shares any bit with another. Unlike the
 * other parsers in this package, parseGroup rejects text that names no known group.
 */
package com.pridanix.core.types;

public class Group {

    public static final int NONE       = 0;
    public static final int PLAYER     = 1;
    public static final int MEAT       = 2;
    public static final int VEGETABLE  = 4;
    public static final int WOOD       = 8;
    public static final int ROCK       = 16;
    public static final int WATER      = 32;
    public static final int CARNIVORE  = 64;
    public static final int HERBIVORE  = 128;
    public static final int FIRE       = 256;
    public static final int METAL      = 512;
    public static final int LEADER     = 1024;
    public static final int HOME       = 2048;
    public static final int STRUCTURE  = 4096;
    public static final int ENEMY      = 8192;
    public static final int FISH       = 16384;
    public static final int FOOD       = 32768;


    /**
     * Case is ignored and unrecognised tokens are skipped as long as at least one token matches,
     * so "meat food" gives 2|32768 = 32770.
     */
    public static int parseGroup(String text) {
        String[] groups = text.split(" ");
        int value = 0;
        for(int i = 0; i < groups.length; i++) {
            String token = groups[i];

            if     (token.equalsIgnoreCase("player"))       value |= PLAYER;
            else if(token.equalsIgnoreCase("meat"))         value |= MEAT;
            else if(token.equalsIgnoreCase("vegetable"))    value |= VEGETABLE;
            else if(token.equalsIgnoreCase("wood"))         value |= WOOD;
            else if(token.equalsIgnoreCase("rock"))         value |= ROCK;
            else if(token.equalsIgnoreCase("fish"))         value |= FISH;
            else if(token.equalsIgnoreCase("water"))        value |= WATER;
            else if(token.equalsIgnoreCase("carnivore"))    value |= CARNIVORE;
            else if(token.equalsIgnoreCase("herbivore"))    value |= HERBIVORE;
            else if(token.equalsIgnoreCase("fire"))         value |= FIRE;
            else if(token.equalsIgnoreCase("metal"))        value |= METAL;
            else if(token.equalsIgnoreCase("leader"))       value |= LEADER;
            else if(token.equalsIgnoreCase("home"))         value |= HOME;
            else if(token.equalsIgnoreCase("structure"))    value |= STRUCTURE;
            else if(token.equalsIgnoreCase("enemy"))        value |= ENEMY;
            else if(token.equalsIgnoreCase("food"))         value |= FOOD;
        }
        // split always returns at least one element, so this check always holds and any text with
        // no known name, including an empty string, throws.
        if(groups.length > 0 && value == 0) {
            throw new IllegalStateException(text + " is not a valid group.");
        }
        return value;
    }

    /**
     * Unlike Action.match, one shared bit is enough: match(32770, MEAT|VEGETABLE) is true, and
     * NONE never matches.
     */
    public static boolean match(int groups, int group) {
        return (groups & group) > 0;
    }
}
