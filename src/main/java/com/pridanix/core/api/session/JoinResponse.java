/*
 * Answer to a join, giving the user and character ids, a status code and the map name.
 */
package com.pridanix.core.api.session;

/**
 * Code 1: loading, 2: ok, 3: denied, 4: error. message is a translation tag.
 */
public class JoinResponse {
    public int userId;
    public int charId;
    public byte code;
    public String map;
    public String message;
}
