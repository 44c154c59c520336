/*
 * Drop target over the game world. While a drag hovers, accept() resolves the dragged entity from
 * the Draggable's concrete type, marks it as dropping and moves its position to the snapped world
 * point under the pointer. dropped() clears that flag and then either crafts at the point, for a
 * build button, or drops the entity there. afterDrop() clears the flag on the last hovered entity.
 * getDroppingEntity() stores a build button's crafting entity in C.crafting, which dropped() then
 * compares against.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.Picker;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.types.Action;

import java.util.TreeSet;

public class DropPanel extends Group implements Droppable {

	/**
	 * Screen pixels subtracted from the pointer Y; LibGDX input Y grows downward, so the target
	 * point is 10px above the pointer.
	 */
	private static final int OFFSET_Y = 10;

	/**
	 * The entity last marked dropping by accept(), kept so afterDrop() can clear its flag.
	 */
	public Entity lastEntity;

	private Picker picker = new Picker();
	private final Hud hud;

	/**
	 * Shared scratch vector for the drop point in world coordinates.
	 */
	static Vector2 tempV = new Vector2();

	public DropPanel(Hud hud) {
		this.hud = hud;
	}

	@Override
	public boolean accept(Draggable draggable) {
		boolean accepted = true;

		Entity droppingEntity = getDroppingEntity(draggable);

		if (droppingEntity != null) {
			lastEntity = droppingEntity;

			droppingEntity.dropping = true;
			// Writes the snapped world point straight into the entity's pos, so it previews where
			// it will land.
			hud.toWorldCoords(Gdx.input.getX(), Gdx.input.getY() - OFFSET_Y, droppingEntity.controller.snap(),
					droppingEntity.pos);
		} else {
			accepted = false;
		}

		return accepted;
	}

	@Override
	public void dropped(Draggable draggable) {
		final int noSlot = -1;

		Entity droppingEntity = getDroppingEntity(draggable);

		if (droppingEntity != null) {
			droppingEntity.dropping = false;

			hud.toWorldCoords(Gdx.input.getX(), Gdx.input.getY() - OFFSET_Y, droppingEntity.controller.snap(), tempV);

			// For a BuildButton drag, getDroppingEntity() has just set C.crafting to this same
			// entity, so this branch is the build case.
			if (droppingEntity == C.crafting) {
				if (draggable instanceof BuildButton) {
					BuildButton buildButton = (BuildButton) draggable;
					buildButton.craft(tempV.x, tempV.y);
				}
			} else if (draggable instanceof InventoryButton) {
				InventoryButton ib = (InventoryButton) draggable;
				// A long press passes the source slot index to drop(); otherwise noSlot, -1, is
				// passed.
				droppingEntity.drop(tempV.x, tempV.y, hud.isLongPress() ? ib.slot.slot : noSlot);
			} else {
				droppingEntity.drop(tempV.x, tempV.y, -1);
			}
		}
	}

	private Entity getDroppingEntity(Draggable draggable) {
		Entity droppingEntity = null;
		if (draggable instanceof InventoryButton) {
			InventoryButton ib = (InventoryButton) draggable;
			droppingEntity = ib.getFirstEntity();
		} else if (draggable instanceof EquippedItemButton) {
			EquippedItemButton eb = (EquippedItemButton) draggable;
			droppingEntity = eb.item;
		} else if (draggable instanceof DraggingItem) {
			droppingEntity = ((DraggingItem) draggable).entity;
		} else if (draggable instanceof BuildButton) {
			// Side effect: the crafting entity is also published in C.crafting for dropped() and
			// other readers.
			droppingEntity = ((BuildButton) draggable).getCrafting();
			C.crafting = droppingEntity;
		}
		return droppingEntity;
	}

	/**
	 * Returns the first picked entity, other than ignore, that matches CRAFT or is a stash
	 * container; returns null when none does.
	 */
	private Entity getItemAt(float x, float y, Entity ignore) {
		picker.clear();
		TreeSet<Picker.Pickable> set = picker.pick(x, y);

		for (Picker.Pickable pickable : set) {
			if (pickable.entity == ignore) {
				continue;
			}

			Dna dna = pickable.entity.dnaState.dna;

			if (Action.match(dna.actions, Action.CRAFT))

				return pickable.entity;

			if (dna.container != null && dna.container.stash) {
				return pickable.entity;
			}
		}

		return null;
	}

	/**
	 * Clears the dropping flag and forgets the entity, so a later drag starts with no preview
	 * state.
	 */
	public void afterDrop() {
		if (lastEntity != null) {
			lastEntity.dropping = false;
			lastEntity = null;
		}
	}

}
