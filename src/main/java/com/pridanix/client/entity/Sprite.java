/*
 * Copies a region's corner UVs into plain float fields, so the renderer reads numbers directly
 * instead of going through TextureRegion.
 */
package com.pridanix.client.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Texture coordinates of one cell of the sprite sheet, read by the entity renderer for each quad.
 * The first argument tells entity cells (0) from character frames (1) and is not kept.
 */
public class Sprite {
	public float u, v, u2, v2;

	public Sprite(int kind, TextureRegion region) {
		u = region.getU();
		v = region.getV();
		u2 = region.getU2();
		v2 = region.getV2();
	}
}
