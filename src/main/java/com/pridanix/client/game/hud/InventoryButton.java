/*
 * A grid cell button that shows the first entity in an inventory slot with its stack count, starts
 * a HUD drag on touch, and takes drops into stash containers. While the window's speedClick
 * handler is set, each tap queues one more unit and restarts a short timer. When that timer runs
 * out, act() hands the button to the handler. set() must run before any touch or drop, because
 * touchDown and accept read slot.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.EquipAction;
import com.pridanix.client.game.action.TransferAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Container;
import com.pridanix.core.api.inventory.InventorySlot;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.EquipSlot;

public class InventoryButton extends Button implements Draggable, Droppable
{
	public InventorySlot<Entity> slot;
	public Image icon;
	private Label amountLabel;

	private InventoryWindow window;
	/**
	 * Seconds left before the queued taps go to speedClick. While this is above zero, touches
	 * start no drag.
	 */
	private float waiting;
	/**
	 * Count of units queued by taps. It runs from 0 up to maxActionAmount, the stack size stored
	 * by set().
	 */
	private int actionAmount;
	private int maxActionAmount;
	private Entity first;

	public InventoryButton(InventoryWindow window)
	{
		super(HudAssets.skinSmallButtonUp, HudAssets.skinSmallButtonDown);

		setColor(240f / 256f, 180f / 256f, 50f / 256f, 1);

		this.window = window;

		icon = new Image();
		icon.setTouchable(Touchable.disabled);
		addActor(icon);

		amountLabel = new Label("", HudAssets.labelLightStyle);
		addActor(amountLabel);

		addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				if (window.speedClick != null)
				{
					if (actionAmount < maxActionAmount)
					{
						int remaining = maxActionAmount - actionAmount;
						// The wait is 0.5 s while more than one unit remains and 0.01 s for the
						// last one. With a stack of 3, the first tap sees remaining 3, waits 0.5 s
						// and shows "3". The third tap sees remaining 1 and fires almost at once.
						waiting = remaining > 1 ? 0.5f : 0.01f;
						actionAmount++;
						amountLabel.setText(remaining + "");
					}
				}
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// A drag starts only on a non-empty slot, and only when no speed-click timer is
				// pending.
				if (!slot.isEmpty() && waiting <= 0)
				{
					C.hud.drag(InventoryButton.this);
				}
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	public void position(float x, float y, float width, float height)
	{
		setBounds(x, y, width, height);

		// The icon is capped at 50 px, otherwise it fills 90% of the cell, and it is centered. A
		// 40 px cell gives a 36 px icon offset by 2 px.
		float iconSize = width > 50 ? 50 : width * 0.9f;

		icon.setSize(iconSize, iconSize);
		icon.setX((width - iconSize) / 2);
		icon.setY((height - iconSize) / 2);

		amountLabel.setX(icon.getX() + 7);
		amountLabel.setY(icon.getY() + 7);
	}

	public void set(InventorySlot<Entity> slot)
	{
		this.slot = slot;

		int amount = slot.items.size();
		// Each refresh clears the queued count and caps later taps at the new stack size.
		actionAmount = 0;
		maxActionAmount = amount;

		if (amount == 0)
		{
			icon.setVisible(false);
			// An empty slot dims the whole button to 40% alpha.
			getColor().a = 0.4f;
			amountLabel.setVisible(false);
			first = null;
		}
		else
		{
			first = slot.items.get(0);

			icon.setDrawable(C.context.getEntityIcon(first));
			icon.setVisible(true);
			getColor().a = 1;
		}

		// The count label shows only for stacks of two or more.
		amountLabel.setVisible(amount > 1);
		if (amountLabel.isVisible())
		{
			amountLabel.setText(amount + "");
		}
	}

	public Entity getFirstEntity()
	{
		return first;
	}

	public int getActionAmount()
	{
		return actionAmount;
	}

	@Override
	public Drawable dragIcon()
	{
		return icon.getDrawable();
	}

	@Override
	public void act(float dt)
	{
		if (waiting > 0)
		{
			waiting -= dt;

			if (waiting < 0)
			{
				// waiting is only set while speedClick is non-null, so it is non-null here. If the
				// call returns false, the queued units are dropped and the label goes back to the
				// full stack size.
				if (!window.speedClick.execute(this))
				{
					actionAmount = 0;
					amountLabel.setText(maxActionAmount + "");
				}
			}
		}

		super.act(dt);
	}

	@Override
	public boolean accept(Draggable draggable)
	{
		// A button never accepts itself. Otherwise the dragged entity must be found by
		// getDroppingEntity before the container rules apply.
		boolean accept = false;

		if (draggable != this)
		{
			Entity item = getDroppingEntity(draggable);
			if (item != null)
			{
				Container container = slot.inventory.owner.dna.container;

				// Drops are accepted only into stash containers, and only for items whose dna
				// actions have the PICK bit set.
				if (container != null && container.stash)
				{
					accept = (item.dnaState.dna.actions & Action.PICK) == Action.PICK;
				}
			}
		}

		return accept;
	}

	@Override
	public void dropped(Draggable draggable)
	{
		if (accept(draggable))
		{
			// An equipped item is moved into this slot with EquipSlot.NONE. A stack from another
			// button is transferred one unit at a time, or whole on a long press. Other accepted
			// draggables get no action here.
			if (draggable instanceof EquippedItemButton)
			{
				EquippedItemButton equippedItemButton = (EquippedItemButton) draggable;

				EquipAction action = new EquipAction(slot.slot, EquipSlot.NONE);
				action.execute(equippedItemButton.item);
			}
			else if (draggable instanceof InventoryButton)
			{
				InventoryButton ib = (InventoryButton) draggable;
				// maxActionAmount is the source slot's stack size as of its last set().
				int amount = C.hud.isLongPress() ? ib.maxActionAmount : 1;

				TransferAction stashAction = new TransferAction(ib.slot.inventory.owner, ib.slot.slot, slot.inventory.owner, slot.slot, amount);
				stashAction.execute(slot.inventory.owner);
			}
		}
	}

	/**
	 * Gets the entity carried by each of the three known draggable kinds. Any other kind yields
	 * null, which makes accept return false.
	 */
	private Entity getDroppingEntity(Draggable draggable)
	{
		Entity droppingEntity = null;

		if (draggable instanceof InventoryButton)
		{
			InventoryButton ib = (InventoryButton) draggable;
			droppingEntity = ib.getFirstEntity();
		}
		else if (draggable instanceof EquippedItemButton)
		{
			EquippedItemButton eb = (EquippedItemButton) draggable;
			droppingEntity = eb.item;
		}
		else if (draggable instanceof DraggingItem)
		{
			droppingEntity = ((DraggingItem) draggable).entity;
		}

		return droppingEntity;
	}
}
