/*
 * Exercises AbstractEntities through SampleEntities on a 16 by 16 all-grass world. The first test
 * shows that ids equal array indexes. Creating runs the hooks once and registers the entity in
 * both the path finder grid and the quad tree. A changed state is applied before the next update,
 * moves and disposal keep grid and tree in step, and freed slots are reused. The second test
 * covers client-side states that arrive out of order and saved entities loaded at their ids.
 */
package com.pridanix.core.api.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.SampleEntities.Sample;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.core.types.Surface;

import org.junit.Before;
import org.junit.Test;

public class AbstractEntitiesTest {

	private Dna rock;
	private PathFinder pathFinder;
	private SampleEntities entities;

	@Before
	public void setUp() {
		// An empty DnaMap; Grass gets id 1 with a land surface, and Rock id 2 with density 100 so
		// it occupies its grid cell.
		DnaMap.init(false, null);
		SampleEntities.dna(1, "Grass", 0, Surface.LAND, 0, 1, 0);
		rock = SampleEntities.dna(2, "Rock", 100, 0, 0, 1, 0);
		Terrain terrain = new Terrain();
		terrain.size = 16;
		terrain.data = new byte[16][16];
		// Every cell holds byte 1, the Grass dna id.
		for (byte[] row : terrain.data) java.util.Arrays.fill(row, (byte) 1);
		pathFinder = new PathFinder();
		pathFinder.init(terrain);
		entities = new SampleEntities(16, pathFinder);
	}

	@Test
	public void createsUpdatesAndDisposesWithIdsAsIndexes() {
		// Ids come out as 0 and 1 in creation order; b's third argument shows up as its health, 7.
		Sample a = entities.create(rock, 3, 4);
		Sample b = entities.create(rock, 5, 6, 7, 8);
		assertEquals(0, a.id);
		assertEquals(1, b.id);
		assertSame(b, entities.get(1));
		assertEquals(2, entities.count());
		// created live, placed, with its states applied once and nothing left to apply
		assertTrue(a.active && a.created);
		assertEquals(1, a.inits);
		assertEquals(1, a.activations);
		assertEquals(1, a.applied);
		assertEquals(0, a.modifiedStates);
		assertEquals(5, b.posX);
		assertEquals(7, b.lifeState.health);
		assertEquals(rock.maxStamina, a.lifeState.stamina);
		assertFalse(a.pickState.isInsideContainer());
		// Grid nodes are indexed by row first, so cell (3, 4) is nodes[4][3].
		assertTrue(pathFinder.nodes[4][3].isCollider(a));
		assertTrue(found(a, 3, 4));

		// a changed state is applied once before the next update
		a.setLifeState(a.lifeState);
		entities.update(0.1f);
		entities.update(0.1f);
		assertEquals(2, a.applied);
		assertEquals(2, a.updates);
		assertEquals(0, a.modifiedStates);

		// moving carries the density and the quad tree place along
		assertTrue(entities.updatePosition(a, 12, 13));
		// A second move to the same cell returns false, with nothing changed.
		assertFalse(entities.updatePosition(a, 12, 13));
		assertNull(pathFinder.nodes[4][3].getCollider());
		assertTrue(pathFinder.nodes[13][12].isCollider(a));
		assertTrue(found(a, 12, 13));

		// dispose takes the id, which is also the index.
		entities.dispose(0);
		assertFalse(a.active);
		assertEquals(1, a.deactivations);
		assertEquals(1, entities.count());
		assertNull(pathFinder.nodes[13][12].getCollider());
		assertFalse(found(a, 12, 13));
		// The disposed entity is no longer updated, so updates stays 2.
		entities.update(0.1f);
		assertEquals(2, a.updates);

		// the freed slot is taken again, id still its index
		Sample c = entities.create(rock, 1, 1);
		// The same object is handed out again from the freed slot 0.
		assertSame(a, c);
		assertEquals(0, c.id);
		// size is the number of slots used so far, while count is the live entities only.
		assertEquals(2, entities.size);
	}

	private boolean found(Sample e, int x, int y) {
		// Bounds 0 queries the single cell.
		SampleEntities.Found found = entities.query(x, y, 0);
		for (int i = 0; i < found.count; i++) if (found.items[i] == e) return true;
		return false;
	}

	@Test
	public void entitiesWaitForTheirStatesAndLoadAtTheirIds() {
		// out-of-order states on the client: gaps are filled, the entity loads until it is whole
		Sample e = entities.getOrCreate(3);
		// Asking for id 3 grows the table to 4 slots and fills 0 to 2 with inactive placeholders.
		assertEquals(4, entities.size);
		for (int i = 0; i < entities.size; i++) assertNotNull(entities.items[i]);
		assertFalse(entities.items[2].active);
		assertTrue(e.active);
		assertEquals(3, e.id);

		DnaState dna = new DnaState();
		dna.dna = rock;
		e.setDnaState(dna);
		e.setPositionState(new PositionState());
		e.setLifeState(new LifeState());
		// With dna, position and life states but no pick state, the update calls loading and
		// applies nothing.
		entities.update(0.1f);
		assertEquals(1, e.loadings);
		assertEquals(0, e.applied);

		e.setPickState(new PickState());
		entities.update(0.1f);
		assertEquals(1, e.applied);
		assertEquals(1, e.updates);
		// Once whole, applying the states copies the entity id, 3, into its dna state.
		assertEquals(3, e.dnaState.id);

		// a read entity takes the slot of its id, live only if it was created when saved
		Sample saved = new Sample();
		saved.id = 6;
		saved.created = true;
		// load places the entity at its own id; it turns live only when created is set.
		entities.load(saved);
		Sample gone = new Sample();
		gone.id = 5;
		entities.load(gone);
		assertSame(saved, entities.get(6));
		assertTrue(saved.active);
		assertFalse(gone.active);
		// Count 2 is entity 3 and the loaded entity 6.
		assertEquals(2, entities.count());
		// The next create takes slot 5, left by the entity that was not created, not the
		// placeholders 0 to 2.
		assertEquals(5, entities.create(rock, 0, 0).id);
	}
}
