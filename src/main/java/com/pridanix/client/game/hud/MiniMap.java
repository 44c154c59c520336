/*
 * A minimap, rotated 45 degrees, that draws the terrain texture from MiniMapTexture and up to 64
 * markers for the entities in C.vision.mappedEntities. show() chooses either a large centered
 * layout with 32 px entity icons or a small top-right layout with 8 px colored dots. Each act()
 * places the markers by scaling entity positions from vision coordinates to the map's size, and
 * hides markers past the mapped count.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.DnaUtils;
import com.pridanix.core.api.dna.Dna;

import java.util.HashMap;
import java.util.Map;

public class MiniMap extends Group
{
	private final Image bg;
	private Image terrainBg;
	/**
	 * A fixed pool of 64 markers, so mapped entities past the 64th get no marker.
	 */
	private final Image[] items;

	public enum Mode
	{
		LARGE, SMALL
	}

	private Mode mode = Mode.LARGE;
	private float itemSize;
	private float itemHalfSize;
	private boolean updateTerrain;

	/**
	 * Caches the small-mode dot color per dna, so DnaUtils.color runs once for each dna.
	 */
	private Map<Dna, Color> colors = new HashMap<Dna, Color>();

	public MiniMap()
	{
		setRotation(45);

		bg = new Image(HudAssets.buttonMap, Scaling.stretch);
		addActor(bg);

		terrainBg = new Image();
		terrainBg.getColor().a = 0.75f;
		addActor(terrainBg);

		items = new Image[64];

		for (int i = 0; i < items.length; i++)
		{
			items[i] = new Image(HudAssets.dot);
			items[i].setVisible(false);
			// Each marker is counter-rotated so it appears upright inside the rotated map.
			items[i].setRotation(-45);

			addActor(items[i]);
		}
	}

	public void show(Mode mode)
	{
		setVisible(true);

		// The terrain drawable is loaded on the next act() once the texture exists.
		updateTerrain = true;
		this.mode = mode;

		if (mode == Mode.LARGE)
		{
			itemSize = 32;
			itemHalfSize = 16;

			// Large mode is a square as wide as the stage minus 50 px, centered on the stage.
			setSize(C.hud.stage.getWidth() - 50, C.hud.stage.getWidth() - 50);
			setX((C.hud.stage.getWidth() - this.getWidth()) / 2);
			setY((C.hud.stage.getHeight() - this.getHeight()) / 2);

			for (int i = 0; i < items.length; i++)
			{
				items[i].setSize(itemSize, itemSize);
				items[i].setOrigin(itemHalfSize, itemHalfSize);
			}
		}
		else
		{
			setSize(100, 100);
			setX(C.hud.stage.getWidth() - this.getWidth() - 10);
			setY(C.hud.stage.getHeight() - this.getHeight() - 20);

			itemSize = 8;
			itemHalfSize = 4;

			for (int i = 0; i < items.length; i++)
			{
				items[i].setDrawable(HudAssets.dot);
				items[i].setSize(itemSize, itemSize);
				items[i].setOrigin(itemHalfSize, itemHalfSize);
			}
		}

		setOrigin(getWidth() / 2, getHeight() / 2);

		// The background reaches 5 px past each edge as a frame.
		bg.setBounds(-5, -5, getWidth() + 10, getHeight() + 10);
		bg.layout();

		terrainBg.setSize(getWidth(), getHeight());
		terrainBg.layout();
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);

		if (isVisible() && C.vision != null)
		{
			if (updateTerrain && MiniMapTexture.textureRegion != null)
			{
				updateTerrain = false;
				terrainBg.setDrawable(MiniMapTexture.textureRegion);
			}

			for (int i = 0; i < items.length; i++)
			{
				Image item = items[i];

				if (i < C.vision.mappedEntities.count)
				{
					Entity e = C.vision.mappedEntities.entities[i];

					if (mode == Mode.LARGE)
					{
						item.setDrawable(C.context.getEntityIcon(e));
						item.setColor(Color.WHITE);
					}
					else
					{
						Color color = colors.get(e.dnaState.dna);

						if (color == null)
						{
							color = DnaUtils.color(e.dnaState.dna, new Color());
							colors.put(e.dnaState.dna, color);
						}

						item.setColor(color);
					}

					// Vision coordinates run from 0 to size, and y is flipped because stage y
					// grows upward. With size 100 and a 200 px map, an entity at (25, 25) lands at
					// (50, 150), minus the half-size offset that centers the marker.
					item.setX((e.pos.x / C.vision.size) * getWidth() - itemHalfSize);
					item.setY(getHeight() - (e.pos.y / C.vision.size) * getHeight() - itemHalfSize);
					item.setVisible(true);
				}
				else
				{
					item.setVisible(false);
				}
			}
		}
	}
}
