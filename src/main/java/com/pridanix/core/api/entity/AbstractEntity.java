/*
 * The base entity for both client and server: six state objects, plus bit masks that tell
 * AbstractEntities when an entity is complete and what to apply again. Setters copy into the
 * existing state object and stamp it with this entity's id. reset rebuilds the required states for
 * a fresh entity. The lifecycle hooks init, loading, activated, deactivated, applyStates and
 * update are supplied by subclasses and called by AbstractEntities.
 */
package com.pridanix.core.api.entity;

import com.pridanix.core.api.Identifiable;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.math.QuadTreeNode;
import com.pridanix.core.pathfind.Path;

/**
 * An entity made of states. Each state owns a bit: 1 dna, 2 char, 4 position, 8 motion, 0x10 life,
 * 0x20 pick. states holds the bits present, modifiedStates the bits changed since applyStates last
 * ran. A setter copies the given state, so callers may reuse theirs.
 */
public abstract class AbstractEntity extends Identifiable
{
	/**
	 * Dna, position, life and pick (53): what an entity needs before it updates.
	 */
	static final int REQUIRED = 0x01 | 0x04 | 0x10 | 0x20;

	/**
	 * active means the entity is live in the world. created is kept through save and load, and
	 * AbstractEntities.load reads it to decide whether the entity is live.
	 */
	public boolean active;
	public boolean created;
	public int posX;
	public int posY;

	/**
	 * The quad tree node holding the entity, or null outside the tree; AbstractEntities sets and
	 * clears it.
	 */
	public QuadTreeNode quadTreeNode;
	public Path path;

	public int states;
	public int modifiedStates;

	public DnaState dnaState;
	public CharState charState;
	public PositionState positionState;
	public MotionState motionState;
	public LifeState lifeState;
	public PickState pickState;

	public boolean hasState(int mask)
	{
		// Every bit of mask must be present. For example, with states 0x35, hasState(REQUIRED) is
		// true; with 0x31, which lacks position, it is false.
		return (states & mask) == mask;
	}

	private void modified(int bit)
	{
		states |= bit;
		// Bits are only ever added here. AbstractEntities clears modifiedStates after applying
		// them, and only reset replaces states.
		modifiedStates |= bit;
	}

	public void setDnaState(DnaState s)
	{
		// copy is given the current object to fill, so repeated updates reuse one instance. The id
		// is set afterwards because the source's id need not match this entity's id.
		dnaState = DnaState.copy(s, dnaState);
		dnaState.id = id;
		modified(0x01);
	}

	public void setCharState(CharState s)
	{
		charState = CharState.copy(s, charState);
		charState.id = id;
		modified(0x02);
	}

	public void setPositionState(PositionState s)
	{
		positionState = PositionState.copy(s, positionState);
		positionState.id = id;
		modified(0x04);
	}

	public void setMotionState(MotionState s)
	{
		motionState = MotionState.copy(s, motionState);
		motionState.id = id;
		modified(0x08);
	}

	public void setLifeState(LifeState s)
	{
		lifeState = LifeState.copy(s, lifeState);
		lifeState.id = id;
		modified(0x10);
	}

	public void setPickState(PickState s)
	{
		pickState = PickState.copy(s, pickState);
		pickState.id = id;
		modified(0x20);
	}

	/**
	 * Starts over as dna at (x, y): new dna, position, life and pick states (outside any
	 * container), all marked modified. The char and motion states are dropped.
	 */
	public void reset(Dna dna, int x, int y, int rotation, int health, int stamina)
	{
		dnaState = new DnaState();
		dnaState.id = id;
		dnaState.dna = dna;

		positionState = new PositionState();
		positionState.id = id;
		positionState.x = x;
		positionState.y = y;
		positionState.rotation = rotation;

		lifeState = new LifeState();
		lifeState.id = id;
		// The values are narrowed to short, so anything above 32767 wraps.
		lifeState.health = (short) health;
		lifeState.stamina = (short) stamina;

		pickState = new PickState();
		pickState.id = id;

		charState = null;
		motionState = null;
		// states is replaced, which drops bits 0x02 and 0x08 along with their objects.
		// modifiedStates is or-ed instead, so changes already pending stay marked.
		states = REQUIRED;
		modifiedStates |= REQUIRED;
	}

	protected abstract void init();

	protected abstract void loading();

	protected abstract void activated();

	protected abstract void deactivated();

	protected abstract void applyStates();

	protected abstract void update(float dt);
}
