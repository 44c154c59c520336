/*
 * Tracks what a container entity holds in two views kept in step: the items list of everything
 * inside, and per-slot stacks for what is not equipped. add, equip, strip and remove move an item
 * between the two views. findSlot chooses a slot by trying the requested one, then an open stack
 * of the same dna, then the first empty slot. The owner must already have a dna state with a
 * container, because the slot count is read once at construction.
 */
package com.pridanix.core.api.inventory;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.AbstractEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of a container entity. items holds everything inside, equipped items included;
 * slots hold the items that are not equipped, each slot a stack of one dna up to its stack size.
 * There is one slot for each place of the owner's container, made up front.
 */
public class Inventory<T extends AbstractEntity>
{
	public final T owner;
	public final ArrayList<T> items = new ArrayList<T>();
	public final List<InventorySlot<T>> slots = new ArrayList<InventorySlot<T>>();
	public final int totalSlots;

	public Inventory(T owner)
	{
		this.owner = owner;
		// Read only once, so a later change to the dna does not resize the slots.
		totalSlots = owner.dnaState.dna.container.size;
		for (int i = 0; i < totalSlots; i++)
		{
			slots.add(new InventorySlot<T>(this, i));
		}
	}

	public int occupiedSlots()
	{
		int occupied = 0;
		for (int i = 0; i < totalSlots; i++)
		{
			// For example, size 4 with stacks in slots 0 and 2 gives 2.
			if (!slots.get(i).isEmpty())
				occupied++;
		}
		return occupied;
	}

	/**
	 * True when a stack of dna has room or a slot is empty.
	 */
	public boolean canStack(Dna dna)
	{
		return findSlot(dna, -1) != null;
	}

	/**
	 * Puts item into slot when it fits there, else into any slot that fits; null when none does.
	 */
	public InventorySlot<T> add(T item, int slot)
	{
		final InventorySlot<T> inventorySlot = findSlot(item.dnaState.dna, slot);
		if (inventorySlot != null)
		{
			inventorySlot.items.add(item);
			// items is a list, so the contains check keeps each item listed only once, even when
			// it is stacked again.
			if (!items.contains(item))
				items.add(item);
		}
		return inventorySlot;
	}

	/**
	 * An equipped item is inside without taking a slot.
	 */
	public void addEquipped(T item)
	{
		if (!items.contains(item))
			items.add(item);
	}

	/**
	 * Frees the slot an item held once it is equipped.
	 */
	public void equip(T item, int slot)
	{
		removeFromSlot(item, slot);
		addEquipped(item);
	}

	/**
	 * Gives an equipped item a slot again, toSlot if it fits there; null when no slot fits.
	 */
	public InventorySlot<T> strip(T item, int toSlot)
	{
		final InventorySlot<T> inventorySlot = findSlot(item.dnaState.dna, toSlot);
		// The item is already in items, so only its place in a slot is restored.
		if (inventorySlot != null)
			inventorySlot.items.add(item);
		return inventorySlot;
	}

	public void remove(T item, int slot)
	{
		removeFromSlot(item, slot);
		items.remove(item);
	}

	public void clear()
	{
		items.clear();
		for (int i = 0; i < totalSlots; i++)
		{
			slots.get(i).items.clear();
		}
	}

	private void removeFromSlot(T item, int slot)
	{
		// The given slot is tried first. An out-of-range or wrong slot falls back to scanning
		// every slot, and the first match is removed.
		if (slot >= 0 && slot < totalSlots && slots.get(slot).items.remove(item))
			return;
		for (int i = 0; i < totalSlots; i++)
		{
			if (slots.get(i).items.remove(item))
				return;
		}
	}

	/**
	 * The wanted slot first; then a stack of the same dna with room; then the first empty slot.
	 */
	private InventorySlot<T> findSlot(Dna dna, int wanted)
	{
		if (wanted >= 0 && wanted < totalSlots && fits(slots.get(wanted), dna))
			return slots.get(wanted);

		InventorySlot<T> empty = null;
		for (int i = 0; i < totalSlots; i++)
		{
			final InventorySlot<T> s = slots.get(i);
			// The first empty slot is only remembered, so a later stack of the same dna with room
			// is chosen over it.
			if (s.isEmpty())
			{
				if (empty == null)
					empty = s;
			}
			else if (fits(s, dna))
			{
				return s;
			}
		}
		return empty;
	}

	private static boolean fits(InventorySlot<?> slot, Dna dna)
	{
		// An empty slot fits any dna; otherwise the dna ids must match and the stack must be below
		// its limit. For example, with stack 5, a slot holding 4 takes one more and a slot holding
		// 5 takes none.
		return slot.isEmpty() || (slot.first().dnaState.dna.id == dna.id && slot.items.size() < dna.stack);
	}
}
