/*
 * A strip, hidden at first, that shows an entity's icon and name plus up to three stat badges:
 * container amount, health modifier and stamina modifier. show() lays its children out against the
 * footer's current size, so resize() should run first. A null entity or a null C.context hides the
 * strip. Badges are packed left to right, each placed 55 px after the last one shown.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Dna;

public class InventoryFooter extends Group
{
	private final Image bg;
	public final Image icon;
	private final Image amountIcon;
	private final Image healthIcon;
	private final Image staminaIcon;
	private final Label nameLabel;
	private final Label amountLabel;
	private final Label healthLabel;
	private final Label staminaLabel;

	public InventoryFooter()
	{
		bg = new Image(HudAssets.skinPaper);
		bg.setColor(255f / 256f, 240f / 256f, 180f / 256f, 1);
		addActor(bg);

		icon = new Image();
		addActor(icon);

		amountIcon = new Image(HudAssets.iconAmount);
		addActor(amountIcon);

		healthIcon = new Image();
		addActor(healthIcon);

		staminaIcon = new Image();
		addActor(staminaIcon);

		nameLabel = new Label("", HudAssets.labelSmallDarkStyle);
		addActor(nameLabel);

		amountLabel = new Label("1", HudAssets.labelSmallDarkStyle);
		addActor(amountLabel);

		healthLabel = new Label("1", HudAssets.labelSmallDarkStyle);
		addActor(healthLabel);

		staminaLabel = new Label("1", HudAssets.labelSmallDarkStyle);
		addActor(staminaLabel);

		setVisible(false);
	}

	public void resize(float w, float h)
	{
		setSize(w, h);
		bg.setSize(w, h);
	}

	public void show(Entity entity)
	{
		if (entity != null && C.context != null)
		{
			setVisible(true);

			Dna dna = entity.dna;

			// The name starts 70 px in, to the right of the 50 px icon at x=15, and sits 10 px
			// below the top edge.
			nameLabel.setWidth(getWidth() - 70);
			nameLabel.setHeight(15);
			nameLabel.setX(70);
			nameLabel.setY(getHeight() - nameLabel.getHeight() - 10);

			icon.setWidth(50);
			icon.setHeight(50);
			icon.setX(15);
			icon.setY((getHeight() - icon.getHeight()) / 2);
			icon.setDrawable(C.context.getEntityIcon(entity));

			if (dna.modifyHealth != 0)
			{
				// A positive modifier uses the health icon and a negative one the strength icon.
				// The badge shows the absolute value, so -5 reads as 5 next to the strength icon.
				healthIcon.setDrawable(dna.modifyHealth >= 0 ? HudAssets.iconHealth : HudAssets.iconStrength);
			}

			if (dna.modifyStamina != 0)
			{
				staminaIcon.setDrawable(HudAssets.iconStamina);
			}

			staminaIcon.setVisible(dna.modifyStamina != 0);
			staminaLabel.setVisible(staminaIcon.isVisible());

			nameLabel.setText(entity.name);

			float ix = nameLabel.getX();
			// Badges sit one name-height plus 10 px below the name row.
			float iy = nameLabel.getY() - nameLabel.getHeight() - 10;

			// The amount badge appears only for entities whose dna has a container, and it shows
			// lifeState.container as text.
			if (entity.dnaState.dna.container != null)
			{
				positionIcon(ix, iy, entity.lifeState.container + "", amountLabel, amountIcon);
				ix += 55;
			}
			else
			{
				hideIcon(amountLabel, amountIcon);
			}

			if (dna.modifyHealth != 0)
			{
				String health = Math.abs(dna.modifyHealth) + "";
				positionIcon(ix, iy, health, healthLabel, healthIcon);
				ix += 55;
			}
			else
			{
				hideIcon(healthLabel, healthIcon);
			}

			// Only a positive stamina modifier gets a badge. Zero or negative values hide it.
			if (dna.modifyStamina > 0)
			{
				String stamina = dna.modifyStamina + "";
				positionIcon(ix, iy, stamina, staminaLabel, staminaIcon);
			}
			else
			{
				hideIcon(staminaLabel, staminaIcon);
			}
		}
		else
		{
			setVisible(false);
		}
	}

	private void hideIcon(Label label, Image icon)
	{
		label.setVisible(false);
		icon.setVisible(false);
	}

	/**
	 * Places a 25x25 icon at (x, y) with its 20 px high label just to the right of it, and makes
	 * both visible.
	 */
	private void positionIcon(float x, float y, String value, Label label, Image icon)
	{
		label.setHeight(20);
		label.setX(x + 25);
		label.setY(y);
		label.setText(value);

		icon.setX(x);
		icon.setY(y);
		icon.setWidth(25);
		icon.setHeight(25);

		label.setVisible(true);
		icon.setVisible(true);
	}
}
