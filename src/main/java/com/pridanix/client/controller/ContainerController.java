/*
 * Renders a container entity whose sprite and icon show how full it is, using the frameCount
 * frames and icons loaded in afterSetup.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;

public class ContainerController extends EntityControllerAdapter {

	private Sprite[] frames;
	private Drawable[] icons;
	private int frameCountMinusOne;

	@Override
	protected void afterSetup() {
		frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
		icons = HudAssets.getIcons(iconX, iconY, frameCount, 50);
		frameCountMinusOne = frameCount - 1;
	}

	@Override
	public void update(Entity entity, float dt) {

		common(entity, dt);

		if (entity.lifeState.container == 0)
			entity.frame = 0;
		else
			entity.frame = MathUtils.round(entity.containerAmount * frameCountMinusOne);

		entity.sprite = frames[entity.frame];
	}

	@Override
	public Drawable icon(Entity entity) {
		// A null entity gets the generic icon from setup instead of a fill-level icon.
		return entity == null ? icon : icons[entity.frame];
	}

	public Drawable iconFull() {
		return icons[frameCountMinusOne];
	}

}
