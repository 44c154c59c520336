/*
 * A window that shows the selected entity's inventory as a seven-column grid of InventoryButtons.
 * show() sizes the panel to fit the container's slot count, builds one button per slot and moves
 * the header row to the new top. After that, act() watches the entity's containerLastModified
 * stamp. When the stamp changes, act() reloads each button's slot in place instead of rebuilding
 * the grid. Clicking the title sets the HUD window state to NONE.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.inventory.Inventory;

import java.util.ArrayList;

public class InventoryWindow extends Group
{
	private Image bg;
	private Label closeIcon;
	public Image icon;
	private Label titleLabel;

	private Entity selected;
	/**
	 * The last containerLastModified value seen. It starts at 0, so the first act() after show()
	 * refreshes the grid unless the entity's stamp is also 0.
	 */
	private long lastModified;
	public final InventoryPanel itemsPanel;
	private final ArrayList<InventoryButton> slotButtons = new ArrayList<InventoryButton>();

	private final int columns = 7;

	/**
	 * Optional handler for speed-click taps. InventoryButton queues taps only while this is
	 * non-null.
	 */
	public SpeedClick speedClick;

	public interface SpeedClick
	{
		boolean execute(InventoryButton button);
	}

	public InventoryWindow(float w, float h)
	{
		setSize(w, h);

		bg = new Image(HudAssets.skinWindow);
		bg.setColor(240f / 256f, 180f / 256f, 50f / 256f, 1);
		bg.setSize(w, h);
		addActor(bg);

		closeIcon = new Label("X", HudAssets.labelLightStyle);
		closeIcon.setColor(1, 1, 1, 0.75f);
		closeIcon.setAlignment(Align.center);
		closeIcon.setSize(50, 50);
		closeIcon.setPosition(w - closeIcon.getWidth() - 10, getHeight() - closeIcon.getHeight());
		addActor(closeIcon);

		icon = new Image();
		icon.setWidth(50);
		icon.setHeight(50);
		icon.setX(10);
		addActor(icon);

		titleLabel = new Label("", HudAssets.labelLightStyle);
		titleLabel.setBounds(0, getHeight() - icon.getHeight(), w, icon.getHeight());
		titleLabel.setAlignment(Align.center, Align.center);
		titleLabel.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				C.hud.setWindowState(Hud.WindowState.NONE);
			}
		});
		addActor(titleLabel);

		itemsPanel = new InventoryPanel();
		addActor(itemsPanel);

		setVisible(false);
	}

	public void show(Entity selected)
	{
		this.selected = selected;
		setVisible(true);

		titleLabel.setText(selected.name);
		icon.setDrawable(C.context.getEntityIcon(selected.dna));

		Inventory<Entity> inventory = selected.inventory();
		Dna containerDna = selected.dna;

		// The cell size splits the width minus 5 px margins into seven columns, and the row count
		// rounds up. Ten slots give (9/7)+1 = 2 rows. Zero slots still give one row, since -1/7 is
		// 0 in Java.
		float size = (getWidth() - 10) / columns;
		int rows = (containerDna.container.size - 1) / columns + 1;

		itemsPanel.clear();
		itemsPanel.setSize(getWidth(), rows * size + 10);
		// The window height becomes the panel plus the 50 px header, which is why icon, title and
		// close mark are moved to the new top just below.
		setHeight(itemsPanel.getHeight() + icon.getHeight());

		icon.setY(getHeight() - icon.getHeight());
		titleLabel.setY(getHeight() - icon.getHeight());
		closeIcon.setY(getHeight() - icon.getHeight());

		// Filling starts at the top-left cell, 5 px in from the panel edges, and wraps to the next
		// row after seven columns.
		float y = itemsPanel.getHeight() - size - 5;

		float x = 5;

		int col = 0;

		slotButtons.clear();

		for (int i = 0; i < containerDna.container.size; i++)
		{
			InventoryButton slot = new InventoryButton(this);
			slot.set(inventory.slots.get(i));
			slot.position(x, y, size, size);
			itemsPanel.addActor(slot);
			slotButtons.add(slot);

			if (++col == columns)
			{
				col = 0;
				y -= size;
				x = 5;
			}
			else
			{
				x += size;
			}
		}

		bg.setSize(getWidth(), getHeight());
	}

	/**
	 * Reuses the buttons built by show(), indexed by the current container size. That size must
	 * match the one show() used.
	 */
	private void update()
	{
		if (selected != null)
		{
			Inventory<Entity> inventory = selected.inventory();

			for (int i = 0; i < selected.dna.container.size; i++)
			{
				InventoryButton slot = slotButtons.get(i);
				slot.set(inventory.slots.get(i));
			}
		}
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);

		if (selected != null && lastModified != selected.containerLastModified)
		{
			lastModified = selected.containerLastModified;
			update();
		}
	}
}
