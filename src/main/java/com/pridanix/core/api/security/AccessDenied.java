/*
 * Message carrying a single byte code that says why access was refused.
 */
package com.pridanix.core.api.security;

/**
 * Code 3: not signed in, 4: unknown or inactive entity, 5: no world.
 */
public class AccessDenied {
    public byte code;
}
