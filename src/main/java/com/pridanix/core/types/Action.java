/*
 * Defines action codes and turns a space-separated action list into an int mask. The first seven
 * values are single bits that parseActions ORs together and match tests, while the values from 120
 * to 127 stand apart and are never produced by the parser.
 */
package com.pridanix.core.types;

public class Action {

    public static final byte NONE    = 0;
    public static final byte CRAFT   = 1;
    public static final byte PICK    = 2;
    public static final byte SWITCH  = 4;
    public static final byte VIEW    = 8;
    public static final byte ROTATE  = 16;
    public static final byte CONSUME = 32;
    public static final byte LABEL   = 64;

    /**
     * These values are not single bits and share bits with the flags above, so parseActions never
     * sets them.
     */
    public static final byte EXTRACT = 121;
    public static final byte STASH   = 122;
    public static final byte STRIP   = 123;
    public static final byte EQUIP    = 124;
    public static final byte DROP    = 127;

    public static final byte EVADE  = 126;
    public static final byte FOLLOW = 120;

    /**
     * Tokens are split on single spaces and compared ignoring case; unknown or empty tokens add
     * nothing, so "craft view" gives 1|8 = 9.
     */
    public static int parseActions(String text) {
        String[] actions = text.split(" ");
        int value = 0;
        for(int i = 0; i < actions.length; i++) {
            String token = actions[i];

            if(token.equalsIgnoreCase("craft"))        value |= CRAFT;
            else if(token.equalsIgnoreCase("pick"))    value |= PICK;
            else if(token.equalsIgnoreCase("switch"))  value |= SWITCH;
            else if(token.equalsIgnoreCase("view"))    value |= VIEW;
            else if(token.equalsIgnoreCase("rotate"))  value |= ROTATE;
            else if(token.equalsIgnoreCase("consume")) value |= CONSUME;
            else if(token.equalsIgnoreCase("label"))   value |= LABEL;
        }
        return value;
    }

    /**
     * True only when every bit of action is present: match(9, 8) is true, match(9, 24) is false,
     * and NONE always matches.
     */
    public static boolean match(int actions, int action) {
        return (actions & action) == action;
    }
}
