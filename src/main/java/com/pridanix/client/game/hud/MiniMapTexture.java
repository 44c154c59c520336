/*
 * Builds one static terrain texture, one pixel per terrain cell, colored from the dna looked up by
 * that cell's id, for the minimap to draw. create() replaces both static fields, and dispose()
 * frees and clears the texture.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.util.DnaUtils;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;

public class MiniMapTexture
{
	public static Texture texture;
	public static Drawable textureRegion;

	public static void create(Terrain terrain)
	{
		Color color = new Color();

		Pixmap pixmap = new Pixmap(terrain.size, terrain.size, Pixmap.Format.RGBA8888);

		for (int x = 0; x < terrain.size; x++)
		{
			for (int y = 0; y < terrain.size; y++)
			{
				// terrain.data is indexed row first, so data[y][x] is cell (x, y) and is drawn at
				// pixmap pixel (x, y).
				byte dnaId = terrain.data[y][x];
				Dna dna = DnaMap.get(dnaId);
				DnaUtils.color(dna, color);
				pixmap.setColor(color);
				pixmap.drawPixel(x, y);
			}
		}

		texture = new Texture(terrain.size, terrain.size, Pixmap.Format.RGBA8888);
		// Nearest filtering keeps each cell a sharp block when the small texture is stretched over
		// the map.
		texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		texture.draw(pixmap, 0, 0);
		pixmap.dispose();

		textureRegion = new TextureRegionDrawable(new TextureRegion(texture));
	}

	public static void dispose()
	{
		if (texture != null)
		{
			texture.dispose();
			texture = null;
		}
	}
}
