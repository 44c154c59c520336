/*
 * Equipment slot that accepts a dragged inventory item or bare entity only when the item's equip
 * bits include every bit of this slot. On drop it runs Hud.EQUIP_RIGHT_HAND on the item.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.entity.Entity;

public class EquipSlotButton extends Button implements Droppable {

	/**
	 * Bit mask compared against an item's dna.equip.
	 */
	private final int slot;

	public EquipSlotButton(int slot, Drawable region) {
		super(region);
		this.slot = slot;
	}

	@Override
	public void dropped(Draggable draggable) {
		final Entity item;
		if ((item = canEquip(draggable)) != null) {
			Hud.EQUIP_RIGHT_HAND.execute(item);
		}
	}

	@Override
	public boolean accept(Draggable draggable) {
		return canEquip(draggable) != null;
	}

	/**
	 * Returns the dragged item if it fits this slot, or null. accept() and dropped() both decide
	 * through this method.
	 */
	public Entity canEquip(Draggable draggable) {
		Entity item = null;

		if (draggable instanceof InventoryButton) {
			InventoryButton ib = (InventoryButton) draggable;
			item = ib.getFirstEntity();
		} else if (draggable instanceof DraggingItem) {
			DraggingItem di = (DraggingItem) draggable;
			item = di.entity;
		}

		if (item == null) {
			item = null;
		} else if ((item.dnaState.dna.equip & slot) != slot) {
			item = null;
		}

		return item;
	}

}
