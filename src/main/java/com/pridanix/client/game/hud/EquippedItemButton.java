/*
 * Shows the player's equipped item and lets it be dragged out. act() re-reads the player's
 * equipped entity whenever the container stamp changes, hiding the button when there is none. It
 * draws a health bar only for an active item whose dna.modify is non-zero. While any drag is in
 * progress the button returns no hit, so drop targets beneath it receive the pointer.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;

public class EquippedItemButton extends Group implements Draggable {

	private final Image icon;
	public Entity item;
	private Image bar;
	private Image barBg;
	/**
	 * Last seen containerLastModified of the player.
	 */
	private long lastModified;

	public EquippedItemButton(float size) {
		setSize(size, size);

		icon = new Image();
		icon.setSize(50f, 50f);
		icon.setPosition((size - icon.getWidth()) / 2, size - icon.getHeight());
		addActor(icon);

		barBg = new Image(HudAssets.white);
		// The bar track is 10 in from the left and 25 narrower than the button, so 55 wide for
		// size 80.
		barBg.setBounds(10f, 10f, size - 10f * 2.5f, 10f);
		barBg.setColor(0, 0, 0, .25f);
		addActor(barBg);

		bar = new Image(HudAssets.white);
		bar.setBounds(10f, 10f, 0, 10f);
		bar.setColor(.8f, .2f, .2f, 1);
		addActor(bar);

		addListener(new ClickListener() {
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// Starts a drag only if none is active, so repeated drag events in one gesture do
				// not restart it.
				if (C.hud.dragging == null) {
					C.hud.drag(EquippedItemButton.this);
				}
				super.touchDragged(event, x, y, pointer);
			}
		});
	}

	/**
	 * Sets item and icon directly; act() replaces both with the player's equipped entity on the
	 * next stamp change.
	 */
	public void equip(Entity item, Drawable equipIcon) {
		this.item = item;

		icon.setDrawable(equipIcon);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (C.player != null) {
			Entity entity = C.player;
			if (lastModified != entity.containerLastModified) {
				lastModified = entity.containerLastModified;
				item = entity.equipped;

				if (item == null) {
					setVisible(false);
				} else {
					icon.setDrawable(C.context.getEntityIcon(item));
					setVisible(true);
				}
			}

			if (item == null || !item.active || item.dna.modify == 0) {
				bar.setVisible(false);
				barBg.setVisible(false);
			} else {
				// The bar width is proportional to health; for a 55 wide track, health 50 of
				// maxHealth 100 gives 27.5.
				bar.setWidth(barBg.getWidth() * item.lifeState.health / item.dna.maxHealth);
				bar.setVisible(true);
				barBg.setVisible(true);
			}
		}
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Returns null while the HUD is missing or something is being dragged, so the drag passes
		// through to drop targets underneath.
		return C.hud != null && C.hud.dragging == null ? super.hit(x, y, touchable) : null;
	}

	@Override
	public Drawable dragIcon() {
		return icon.getDrawable();
	}

}
