/*
 * Draggable wrapper for a bare entity; its drag icon is looked up from the entity on each call.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class DraggingItem implements Draggable {

	public Entity entity;

	@Override
	public Drawable dragIcon() {
		return C.context.getEntityIcon(entity);
	}

}
