/*
 * Owns every entity of one world in an array indexed by id. It keeps the live count, a stack of
 * freed ids and each entity's place in the optional path finder and quad tree in step. Entities
 * enter through create (new, from a dna), getOrCreate (built up as states arrive) or load (read
 * from a save), and leave through dispose. update applies pending states and runs one entity's
 * frame, while subclasses supply the arrays, the instances and the frame loop.
 */
package com.pridanix.core.api.entity;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.math.QuadTree;
import com.pridanix.core.pathfind.PathFinder;

/**
 * Table of entities where an entity's id is its index. items[0..size) are never null: gaps are
 * filled with unused instances, and a disposed entity's slot is reused by a later create. The path
 * finder and quad tree are optional; without them positions are only stored.
 */
public abstract class AbstractEntities<T extends AbstractEntity>
{
	public T[] items;
	public int size;

	protected final int worldSize;
	protected final PathFinder pathFinder;
	protected final QuadTree quadTree;

	/**
	 * The number of live entities, changed by create, getOrCreate, load and dispose.
	 */
	private int count;
	/**
	 * A stack of disposed ids. Its entries may be stale, so create checks each one before reusing
	 * it.
	 */
	private int[] freeIds = new int[64];
	private int freeCount;

	public AbstractEntities(int worldSize)
	{
		this(worldSize, null, null);
	}

	public AbstractEntities(int worldSize, PathFinder pathFinder, QuadTree quadTree)
	{
		this.worldSize = worldSize;
		this.pathFinder = pathFinder;
		this.quadTree = quadTree;
		// Only the array is allocated here; size stays 0 until ensureSize fills slots.
		items = newArray(64);
	}

	protected abstract T[] newArray(int length);

	protected abstract T newInstance();

	public abstract void update(float dt);

	/**
	 * Applies changed states, then updates the entity once it has dna, position, life and pick
	 * states; until then it is only told it is still loading. False for a missing or inactive
	 * entity, or one still loading.
	 */
	protected boolean update(T e, float dt)
	{
		if (e == null || !e.active)
			return false;

		// Required states are checked first. Changes to an incomplete entity stay marked and are
		// applied together once the entity is whole.
		if (!e.hasState(AbstractEntity.REQUIRED))
		{
			e.loading();
			return false;
		}

		if (e.modifiedStates != 0)
		{
			e.applyStates();
			// Cleared after applying, so each change is applied only once.
			e.modifiedStates = 0;
		}

		e.update(dt);
		return true;
	}

	/**
	 * The entity with this id, active or not; null outside the table.
	 */
	public T get(int id)
	{
		// Negative ids, and ids at or past size, give null.
		return id >= 0 && id < size ? items[id] : null;
	}

	/**
	 * The entity with this id, activated empty when it is not active yet, so its states can arrive
	 * in any order.
	 */
	public T getOrCreate(int id)
	{
		// ensureSize fills every slot up to id with instances, so items[id] is not null here,
		// provided id is 0 or more.
		ensureSize(id + 1);
		final T e = items[id];
		if (!e.active)
		{
			e.init();
			e.id = id;
			// Unlike create, nothing is reset here. The states start empty and fill in as setters
			// are called, and update waits until REQUIRED is present.
			e.states = 0;
			e.modifiedStates = 0;
			e.created = true;
			e.active = true;
			count++;
			e.activated();
		}
		return e;
	}

	public T create(Dna dna)
	{
		return create(dna, 0, 0);
	}

	public T create(Dna dna, int x, int y)
	{
		return create(dna, x, y, dna.maxHealth, dna.maxStamina);
	}

	/**
	 * Makes a live entity of dna at (x, y) in a free slot, or a new one at the end, and applies its
	 * states at once so it can be picked or equipped straight away. The server's game thread and
	 * its message thread (a join) may create and dispose at once, so each takes its own slot.
	 */
	public synchronized T create(Dna dna, int x, int y, int health, int stamina)
	{
		int id = -1;
		while (freeCount > 0 && id < 0)
		{
			final int free = freeIds[--freeCount];
			// getOrCreate and load can make a freed id live again without taking it off the stack.
			// So only an inactive slot is reused here, and stale entries are popped and dropped.
			if (free < size && !items[free].active)
				id = free;
		}
		if (id < 0)
		{
			// With no reusable id, the new entity is appended. For example, with 10 slots and no
			// free ids, the new entity gets id 10.
			id = size;
			ensureSize(id + 1);
		}

		final T e = items[id];
		e.init();
		e.id = id;
		e.created = true;
		e.active = true;
		// reset marks the REQUIRED states as present and modified. applyStates then consumes them,
		// so the entity is whole before it is returned.
		e.reset(dna, x, y, 0, health, stamina);
		updatePosition(e, x, y);
		e.applyStates();
		e.modifiedStates = 0;
		count++;
		e.activated();
		return e;
	}

	/**
	 * Puts a read entity at its id. It is live when it was created when saved.
	 */
	public void load(T e)
	{
		ensureSize(e.id + 1);
		// The read instance replaces whatever instance held this slot.
		items[e.id] = e;
		e.init();
		// created comes from the save. A dead entity keeps its slot but goes on the free stack.
		e.active = e.created;
		if (e.active)
		{
			count++;
			updatePosition(e, e.posX, e.posY);
			e.activated();
		}
		else
		{
			free(e.id);
		}
	}

	/**
	 * Takes the entity out of the world; its slot is free for a later create.
	 */
	public synchronized void dispose(int id)
	{
		final T e = get(id);
		if (e == null || !e.active)
			return;

		e.active = false;
		// Clearing created means a later save records the slot as dead, and load then frees it.
		e.created = false;
		e.modifiedStates = 0;
		count--;
		e.deactivated();

		// The entity leaves the quad tree and the density map, so queries and path finding no
		// longer see it.
		if (e.quadTreeNode != null)
		{
			e.quadTreeNode.remove(e);
			e.quadTreeNode = null;
		}
		if (pathFinder != null)
			pathFinder.removeDensity(e);

		free(id);
	}

	/**
	 * Live entities.
	 */
	public int count()
	{
		return count;
	}

	/**
	 * Moves the entity to (x, y), with its density and quad tree place; true when its cell
	 * changed.
	 */
	public boolean updatePosition(T e, int x, int y)
	{
		// The cells are compared before being overwritten. The density and tree updates run even
		// when the cell is unchanged.
		final boolean changed = e.posX != x || e.posY != y;
		e.posX = x;
		e.posY = y;

		if (pathFinder != null)
			pathFinder.updateDensity(e, x, y);

		if (quadTree != null)
		{
			// update only detaches an entity that left its node, so it is called again to add it
			quadTree.update(e, true);
			if (e.quadTreeNode == null)
				quadTree.update(e, true);
		}
		return changed;
	}

	private void ensureSize(int newSize)
	{
		if (newSize > items.length)
		{
			// The array grows to at least double its length. For example, asking for id 100 with
			// 64 slots gives max(101, 128) = 128.
			final T[] newItems = newArray(Math.max(newSize, items.length * 2));
			System.arraycopy(items, 0, newItems, 0, size);
			items = newItems;
		}
		// New slots get inactive instances whose id is their index, which keeps items[0..size)
		// non-null.
		while (size < newSize)
		{
			final T e = newInstance();
			e.id = size;
			items[size++] = e;
		}
	}

	private void free(int id)
	{
		if (freeCount == freeIds.length)
		{
			// The free stack doubles its length when full.
			final int[] newIds = new int[freeIds.length * 2];
			System.arraycopy(freeIds, 0, newIds, 0, freeCount);
			freeIds = newIds;
		}
		freeIds[freeCount++] = id;
	}
}
