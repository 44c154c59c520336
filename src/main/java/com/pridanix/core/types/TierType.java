/*
 * Maps "premium", in any case, to PREMIUM; any other text or null gives FREE.
 */
package com.pridanix.core.types;

public class TierType {

    public static final byte FREE = 0;
    public static final byte PREMIUM = 1;

    public static byte parse(String tier) {
        if("PREMIUM".equalsIgnoreCase(tier)) return PREMIUM;
        else return FREE;
    }
}
