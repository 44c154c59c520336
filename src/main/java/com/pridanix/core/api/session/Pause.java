/*
 * Message holding one flag that says whether play is paused.
 */
package com.pridanix.core.api.session;

public class Pause {
    public boolean paused;
}
