/*
 * Holds one user record (an id, a token and a role), the four role codes 0 to 3, and a lookup that
 * turns a role code into its display word.
 */
package com.pridanix.server.user;

public class User {

    public static final int ROLE_PENDING = 0;
    public static final int ROLE_PLAYER = 1;
    public static final int ROLE_MODERATOR = 2;
    public static final int ROLE_BANNED = 3;

    public int id;
    public String token;
    public int role;

    /**
     * Any code outside 0 to 3 gives "NONE" rather than failing.
     */
    public static String getRoleString(int role) {
        String ret;
        switch (role) {
            case ROLE_PENDING:
                ret = "Pending";
                break;
            case ROLE_PLAYER:
                ret = "Player";
                break;
            case ROLE_MODERATOR:
                ret = "Moderator";
                break;
            case ROLE_BANNED:
                ret = "Banned";
                break;
            default:
                ret = "NONE";
                break;
        }
        return ret;
    }
}
