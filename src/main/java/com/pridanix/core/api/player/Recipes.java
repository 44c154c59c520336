/*
 * Lists the dna ids for a crafter; dnas starts as an empty array rather than null.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Recipes extends Identifiable {
    public int crafterId;
    public short[] dnas = new short[0];
}
