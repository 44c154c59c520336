/*
 * Shows the slots of one container entity as a grid of buttons, so the player can take items out
 * one at a time. show() sizes the window from the container's slot count and builds one SlotButton
 * per slot. After that, act() polls the container's change stamp and calls update(), which
 * refreshes every button from its slot. A click on a filled slot picks its item, unless the
 * player's container is full, and arms closeIfEmpty. The refresh after that pick closes the window
 * when every slot is empty. A click on an empty slot closes the window at once.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.inventory.Inventory;
import com.pridanix.core.api.inventory.InventorySlot;

import java.util.ArrayList;

public class CollectWindow extends Group {

	/**
	 * Set by any click on a filled slot and reset at the end of every update() that has a
	 * selection, so only the first refresh after a pick can close the window.
	 */
	private boolean closeIfEmpty;

	/**
	 * One button per container slot; item holds the first entity of that slot, or null when the
	 * slot is empty.
	 */
	class SlotButton extends Button {

		Entity item;
		Image icon;

		SlotButton(Entity entity, float size) {
			super(HudAssets.skinSmallButtonUp, HudAssets.skinSmallButtonDown);

			setColor(240f / 256, 180f / 256, 50f / 256, 1);
			setSize(size, size);

			icon = new Image();
			icon.setTouchable(Touchable.disabled);
			icon.setSize(50, 50);
			icon.setOrigin(icon.getWidth() / 2, icon.getHeight() / 2);
			// Centres the 50x50 icon in the button; with size 80 both offsets are (80 - 50) / 2 =
			// 15.
			icon.setPosition((size - icon.getWidth()) / 2, (size - icon.getHeight()) / 2);
			addActor(icon);

			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (item != null) {
						// Armed even when the pick below is skipped because the player's container
						// is full.
						closeIfEmpty = true;
						if (!C.player.isContainerFull()) {
							Hud.PICK.execute(item);
							// Animates a copy of the slot icon toward the HUD's backpack button.
							C.hud.flyingIcon(icon.getDrawable(), icon, C.hud.backPackButton, 30f, 30f, 0f);

						}
						// Clearing item makes a further click before the next refresh take the
						// else branch and close the window, not pick again.
						item = null;
					} else {
						C.hud.setWindowState(Hud.WindowState.NONE);
					}
				}
			});

			set(entity);
		}

		/**
		 * A null entity hides the icon but leaves its old drawable in place.
		 */
		public void set(Entity entity) {
			if (entity != null) {
				item = entity;
				icon.setDrawable(C.context.getEntityIcon(entity));
				icon.setVisible(true);
			} else {
				item = null;
				icon.setVisible(false);
			}
		}

	}

	/**
	 * Last seen containerLastModified of the selected entity; act() calls update() whenever the
	 * two differ.
	 */
	private long lastModified;
	/**
	 * Index i holds the button for inventory slot i, which update() relies on.
	 */
	private final ArrayList<SlotButton> slotButtons = new ArrayList<SlotButton>();
	private Entity selected;
	private Image bg;
	private Image icon;
	private int columns;

	public final Group itemsPanel;

	public CollectWindow(float w, float h) {
		setSize(w, h);

		bg = new Image(HudAssets.skinWindow);
		bg.setColor(240f / 256, 180f / 256, 50f / 256, 1);
		bg.setSize(w, h);
		addActor(bg);

		icon = new Image();
		icon.setWidth(30f);
		icon.setHeight(30f);
		icon.setX(10f);
		icon.setY(getHeight() - icon.getHeight());
		addActor(icon);

		columns = 3;

		itemsPanel = new Group();
		addActor(itemsPanel);

		setVisible(false);
	}

	public void show(Entity selected) {
		// The title icon is looked up from the container's dna, while slot icons are looked up
		// from entities.
		icon.setDrawable(C.context.getEntityIcon(selected.dna));
		this.selected = selected;
		setVisible(true);

		Inventory<Entity> inventory = selected.inventory();
		Dna containerDna = selected.dna;

		// Height is the title row, whole slot rows and margin, with at least one row. For example,
		// size 6 or 4: 50 + 80*2 + 10 = 220; size 2: 50 + 80 + 10 = 140 and width 80*2 + 10 = 170.
		setHeight(50f
				+ Math.max(80f * ((containerDna.container.size + columns - 1) / columns), 80f)
				+ 10f);
		setWidth(80f * Math.min(containerDna.container.size, columns) + 10f);

		// Both are cleared together so slotButtons indices again match slot indices for update().
		itemsPanel.clear();
		itemsPanel.setSize(getWidth(), getHeight() - 50f);
		slotButtons.clear();

		// The first row sits at the top of the panel, one button height plus a 5 margin down. For
		// size 6 the panel is 220 - 50 = 170 high, so row one is at y = 85 and row two at y = 5.
		float y = itemsPanel.getHeight() - 80f - 5f;
		float x = 5f;
		int col = 0;
		// Precondition: inventory.slots has at least container.size entries, or get(i) throws.
		for (int i = 0; i < containerDna.container.size; i++) {
			InventorySlot<Entity> invSlot = inventory.slots.get(i);
			SlotButton slot = new SlotButton(invSlot.first(), 80f);
			slot.setPosition(x, y);
			itemsPanel.addActor(slot);
			slotButtons.add(slot);
			col++;

			// After columns buttons the cursor wraps to the left edge one row lower; for example,
			// with 3 columns slot 3 starts row two at x = 5.
			if (col == columns) {
				col = 0;
				y -= 80f;
				x = 5f;
			} else {
				x += 80f;
			}
		}

		// Repositioned because show() has just changed the window height.
		icon.setY(getHeight() - icon.getHeight() - 10f);
		bg.setSize(getWidth(), getHeight());
	}

	/**
	 * Copies each slot's first entity into its button and tracks whether all slots are empty.
	 */
	private void update() {
		if (selected == null) {
			closeIfEmpty = false;
		} else {
			Inventory<Entity> inventory = selected.inventory();
			boolean isEmpty = true;
			for (int i = 0; i < selected.dna.container.size; i++) {
				SlotButton slot = slotButtons.get(i);
				Entity first = inventory.slots.get(i).first();
				slot.set(first);
				if (first != null) {
					isEmpty = false;
				}
			}
			if (isEmpty && closeIfEmpty) {
				C.hud.setWindowState(Hud.WindowState.NONE);
			}
			closeIfEmpty = false;
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (selected != null && lastModified != selected.containerLastModified) {
			lastModified = selected.containerLastModified;
			update();
		}
	}
}
