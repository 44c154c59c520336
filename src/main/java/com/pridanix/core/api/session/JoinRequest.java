/*
 * Join message holding only the token string that identifies the joiner.
 */
package com.pridanix.core.api.session;

public class JoinRequest {
    public String token;
}
