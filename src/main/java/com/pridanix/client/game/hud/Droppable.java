/*
 * Defines the drop-target contract for drag and drop in the HUD.
 */
package com.pridanix.client.game.hud;

/**
 * Anything the HUD can drop a Draggable onto; accept is asked while dragging over it.
 */
public interface Droppable {

	boolean accept(Draggable draggable);

	void dropped(Draggable draggable);

}
