/*
 * Player action record pairing an action code with a target id.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

/**
 * Player action
 *
 */
public class Act extends Identifiable {
    public byte action;
    public int targetId;
}
