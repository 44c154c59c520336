/*
 * Defines single-bit surface kinds, parses either one name into a single flag or a space-separated
 * list into a mask, and tests masks for overlap.
 */
package com.pridanix.core.types;

public class Surface {

    public static final int NONE  = 0;
    public static final int WATER = 1;
    public static final int LAND  = 2;
    public static final int SAND  = 4;
    public static final int SEA   = 8;
    public static final int GROUND= 16;
    public static final int FIELD  = 32;

    /**
     * The whole text must equal one name, case ignored, so "water land" or null gives NONE rather
     * than a combination.
     */
    public static int parseSurface(String text) {
        if      ("water".equalsIgnoreCase(text))  return WATER;
        else if ("land".equalsIgnoreCase(text))   return LAND;
        else if ("sand".equalsIgnoreCase(text))   return SAND;
        else if ("sea".equalsIgnoreCase(text))    return SEA;
        else if ("ground".equalsIgnoreCase(text)) return GROUND;
        else if ("field".equalsIgnoreCase(text))  return FIELD;
        else return NONE;
    }

    /**
     * Known tokens are ORed in and others skipped: "sand sea" gives 4|8 = 12.
     */
    public static int parseSurfaces(String text) {
        String[] surfaces = text.split(" ");
        int value = 0;
        for(int i = 0; i < surfaces.length; i++) {
            String token = surfaces[i];

            if(token.equalsIgnoreCase("water"))       value |= WATER;
            else if(token.equalsIgnoreCase("land"))   value |= LAND;
            else if(token.equalsIgnoreCase("sand"))   value |= SAND;
            else if(token.equalsIgnoreCase("sea"))    value |= SEA;
            else if(token.equalsIgnoreCase("ground")) value |= GROUND;
            else if(token.equalsIgnoreCase("field"))  value |= FIELD;
        }
        return value;
    }

    /**
     * True when any bit is shared; a surface of NONE never matches.
     */
    public static boolean match(int surfaces, int surface) {
        return (surfaces & surface) > 0;
    }
}
