/*
 * Concrete entity table for the core tests. Sample counts each hook the table calls, Found gathers
 * quad tree query results, and dna builds a Dna and registers it in DnaMap. Passing no path finder
 * also leaves out the quad tree, which is how InventoryTest uses it.
 */
package com.pridanix.core.api.entity;

import com.pridanix.core.api.dna.Container;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.math.QuadTree;
import com.pridanix.core.pathfind.PathFinder;

/**
 * Entity table for core tests; its entities count the hooks the table calls.
 */
public class SampleEntities extends AbstractEntities<SampleEntities.Sample> {

	public static class Sample extends AbstractEntity {
		/**
		 * One counter per hook, read by the tests to see how often the table called it.
		 */
		public int inits, loadings, activations, deactivations, applied, updates;

		@Override protected void init() { inits++; }
		@Override protected void loading() { loadings++; }
		@Override protected void activated() { activations++; }
		@Override protected void deactivated() { deactivations++; }
		@Override protected void applyStates() { applied++; }
		@Override protected void update(float dt) { updates++; }
	}

	public static class Found extends AbstractEntityArray<Sample> {
		@Override protected Sample[] createArray(int size) { return new Sample[size]; }
	}

	public SampleEntities(int worldSize, PathFinder pathFinder) {
		// With no path finder no quad tree is built, so query must not be called on such a table.
		super(worldSize, pathFinder, pathFinder == null ? null : new QuadTree(worldSize));
	}

	@Override protected Sample[] newArray(int length) { return new Sample[length]; }

	@Override protected Sample newInstance() { return new Sample(); }

	@Override
	public void update(float dt) {
		// Every slot below size is passed to the per-entity update, including disposed ones and
		// placeholders.
		for (int i = 0; i < size; i++) update(items[i], dt);
	}

	public Found query(int x, int y, float bounds) {
		// Each query gets a new Found, so results from one query never mix with another's.
		Found found = new Found();
		quadTree.query(x, y, bounds, found);
		return found;
	}

	/**
	 * A dna put into a fresh DnaMap entry.
	 */
	public static Dna dna(int id, String name, int density, int surface, int mobility, int stack, int container) {
		// Health and stamina are always 10 and 20; density is cast to a byte and stack to a short.
		Dna dna = new Dna();
		dna.id = id;
		dna.name = name;
		dna.density = (byte) density;
		dna.surface = surface;
		dna.mobility = mobility;
		dna.stack = (short) stack;
		dna.maxHealth = 10;
		dna.maxStamina = 20;
		// A container is made only for a size above 0, with an empty list of allowed dnas.
		if (container > 0) {
			dna.container = new Container();
			dna.container.size = (byte) container;
			dna.container.dnas = new short[0];
		}
		// Registering puts the dna where DnaMap.get by name or id finds it.
		DnaMap.put(dna);
		return dna;
	}
}
