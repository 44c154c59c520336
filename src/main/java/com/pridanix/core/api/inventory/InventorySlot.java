/*
 * Holds the items stacked in one numbered slot of an inventory. The items list can be changed by
 * callers, and first() returns its head, or null when the slot holds nothing.
 */
package com.pridanix.core.api.inventory;

import com.pridanix.core.api.entity.AbstractEntity;

import java.util.ArrayList;

/**
 * One container slot: a stack of items of one dna.
 */
public class InventorySlot<T extends AbstractEntity>
{
	public final Inventory<T> inventory;
	public final int slot;
	public final ArrayList<T> items = new ArrayList<T>();

	public InventorySlot(Inventory<T> inventory, int slot)
	{
		this.inventory = inventory;
		this.slot = slot;
	}

	public T first()
	{
		return items.isEmpty() ? null : items.get(0);
	}

	public boolean isEmpty()
	{
		return items.isEmpty();
	}
}
