/*
 * An Image whose texture window slides over time: act advances the uv offset by the speeds us and
 * vs per unit of delta, and draw maps a tileU by tileV window at that offset onto the actor's
 * bounds.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Background that scrolls
 *
 */
public class ScrollingBackground extends Image {
		
	public Vector2 uv = new Vector2();
	private final Texture texture;
	private final float tileU;
	private final float tileV;
	private final float us;
	private final float vs;

	public ScrollingBackground(Texture texture, float tileU, float tileV, float us, float vs) {
		this.texture = texture;
		this.tileU = tileU;
		this.tileV = tileV;
		this.us = us;
		this.vs = vs;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The offsets grow without bound; a speed of 0.1 with delta 0.5 moves them by 0.05.
		uv.x += us*delta;
		uv.y += vs*delta;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(getColor());
		float u2 = uv.x + tileU;
		// v2 lies tileV below uv.y.
		float v2 = uv.y - tileV;
		batch.draw(texture, getX(), getY(), getWidth(), getHeight(), uv.x, uv.y, u2, v2);
	}

}
