/*
 * Plain message holding the x and y position of a move.
 */
package com.pridanix.core.api.player;

import com.pridanix.core.api.Identifiable;

public class Move extends Identifiable {
    public int x;
    public int y;
}
