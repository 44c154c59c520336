/*
 * Plain message pairing a target entity's id with a modifier's id.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Modify extends Identifiable {
    public int targetId;
    public int modifierId;
}
