/*
 * Something the HUD can drag; it supplies the icon drawn under the pointer.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface Draggable {

	Drawable dragIcon();

}
