/*
 * Checks the three-slot inventory of a Player sample. Stones stack two to a slot and axes one. A
 * slot asked for that cannot take the item gives way to a free one. A full inventory still takes a
 * stone on an open stack. Equipping empties the slot but keeps the item, stripping needs a free
 * slot, and clear empties everything but keeps the slots.
 */
package com.pridanix.core.api.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.SampleEntities;
import com.pridanix.core.api.entity.SampleEntities.Sample;
import com.pridanix.core.dna.DnaMap;

import org.junit.Test;

public class InventoryTest {

	@Test
	public void stacksFillsEquipsAndStrips() {
		DnaMap.init(false, null);
		// No path finder is needed, so the table has no grid or quad tree.
		SampleEntities entities = new SampleEntities(16, null);
		Sample owner = entities.create(SampleEntities.dna(1, "Player", 0, 0, 0, 1, 3));
		Dna stone = SampleEntities.dna(2, "Stone", 0, 0, 0, 2, 0);
		Dna axe = SampleEntities.dna(3, "Axe", 0, 0, 0, 1, 0);
		Inventory<Sample> inventory = new Inventory<Sample>(owner);

		// a stack takes its dna up to dna.stack; an unfitting slot asked for gives way to a free one
		Sample s1 = entities.create(stone), s2 = entities.create(stone), s3 = entities.create(stone);
		// s1 goes to slot 0; s2 asks for slot 0 and stacks there, filling it to 2 of 2.
		assertEquals(0, inventory.add(s1, -1).slot);
		assertEquals(0, inventory.add(s2, 0).slot);
		// s3 asks for the full slot 0 and goes to the free slot 1 instead.
		assertEquals(1, inventory.add(s3, 0).slot);
		Sample a = entities.create(axe);
		assertEquals(2, inventory.add(a, 2).slot);
		assertSame(s1, inventory.slots.get(0).first());
		assertEquals(3, inventory.occupiedSlots());

		// full: the open stone stack still takes one, nothing takes an axe
		assertTrue(inventory.canStack(stone));
		// Slot 1 holds one stone of two, so a stone still fits; no slot is free for an axe.
		assertFalse(inventory.canStack(axe));
		assertNull(inventory.add(entities.create(axe), -1));

		// equipping frees the slot and keeps the item inside
		inventory.equip(a, 2);
		// The equipped axe leaves slot 2 but stays in items, so the slot count drops to 2.
		assertTrue(inventory.slots.get(2).isEmpty());
		assertTrue(inventory.items.contains(a));
		assertEquals(2, inventory.occupiedSlots());
		assertTrue(inventory.canStack(axe));

		// a slot taken meanwhile leaves nowhere to strip to
		Sample s4 = entities.create(stone);
		// s4 takes the slot the axe left, so all three slots are filled again.
		assertEquals(2, inventory.add(s4, 2).slot);
		assertNull(inventory.strip(a, -1));
		inventory.remove(s4, 0);
		// Slot 1 holds a stone, so the strip gives way to slot 2, freed by removing s4.
		assertEquals(2, inventory.strip(a, 1).slot);
		assertFalse(inventory.items.contains(s4));
		// The four items left are s1, s2, s3 and the axe.
		assertEquals(4, inventory.items.size());

		// clear keeps the three slots but empties them and the item list.
		inventory.clear();
		assertEquals(0, inventory.occupiedSlots());
		assertEquals(3, inventory.slots.size());
		assertTrue(inventory.items.isEmpty());
	}
}
