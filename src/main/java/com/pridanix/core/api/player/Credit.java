/*
 * Plain message holding an amount and the id of its target.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Credit extends Identifiable {
    public int amount;
    public int targetId;
}
