/*
 * Holds an entity kind's targeting and path settings as byte codes, with parsers that turn
 * case-insensitive text into those codes.
 */
package com.pridanix.core.api.dna;

public class Intelligence {

    public static final byte TARGETING_CLOSEST = 0;
    public static final byte TARGETING_SMART = 1;

    public static final byte PATH_CLOSEST = 0;
    public static final byte PATH_BEST = 1;

    public short pathRange;
    public byte pathMode;
    public byte targeting;

    /**
     * Calling equalsIgnoreCase on the literal accepts null, and any unmatched text gives
     * TARGETING_CLOSEST.
     */
    public static byte parseTargeting(String s) {
        if ("closest".equalsIgnoreCase(s))
            return TARGETING_CLOSEST;
        if ("smart".equalsIgnoreCase(s))
            return TARGETING_SMART;
        return TARGETING_CLOSEST;
    }

    /**
     * Unknown or null text falls back to PATH_CLOSEST.
     */
    public static byte parsePathType(String s) {
        if ("closest".equalsIgnoreCase(s))
            return PATH_CLOSEST;
        if ("best".equalsIgnoreCase(s))
            return PATH_BEST;
        return PATH_CLOSEST;
    }

}
