/*
 * Message naming the user and character that leave the session.
 */
package com.pridanix.core.api.session;

public class Leave {
    public int userId;
    public int charId;
}
