/*
 * Tests the grid path finder on a 16 by 16 world. A column of water at x = 8 blocks rows 0 to 11,
 * and a rock entity closes row 12, so a land walker must go around through rows 13 to 15. findPath
 * is run in both search modes, with near and range limits. findDirectPath is walked step by step,
 * with a rock dropped in its way. isValidLocation checks surfaces, occupied cells, bounds, and a
 * cell that opens once the rock is disposed.
 */
package com.pridanix.core.pathfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.SampleEntities;
import com.pridanix.core.api.entity.SampleEntities.Sample;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Surface;

import org.junit.Before;
import org.junit.Test;

/**
 * A 16 by 16 grass world with a wall at x = 8: water for y 0 to 11, a rock on (8, 12), open below.
 */
public class PathFinderTest {

	private PathFinder pathFinder;
	private SampleEntities entities;
	private Dna grass, water, rock;
	private Sample walker, stone;

	@Before
	public void setUp() {
		DnaMap.init(false, null);
		grass = SampleEntities.dna(1, "Grass", 0, Surface.LAND, 0, 1, 0);
		water = SampleEntities.dna(2, "Water", 0, Surface.WATER, 0, 1, 0);
		rock = SampleEntities.dna(3, "Rock", 100, 0, 0, 1, 0);
		// The rabbit's mobility is LAND, so it may stand on grass but not water.
		Dna rabbit = SampleEntities.dna(4, "Rabbit", 0, 0, Surface.LAND, 1, 0);
		Terrain terrain = new Terrain();
		terrain.size = 16;
		terrain.data = new byte[16][16];
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				terrain.data[y][x] = (byte) (x == 8 && y < 12 ? 2 : 1);
		pathFinder = new PathFinder();
		pathFinder.init(terrain);
		entities = new SampleEntities(16, pathFinder);
		// The rock fills the one land cell at x = 8 above the open rows.
		stone = entities.create(rock, 8, 12);
		walker = entities.create(rabbit, 2, 2);
	}

	@Test
	public void findsPathAroundObstacle() {
		// false and true are the two values of the best flag; both must give a valid path.
		for (boolean best : new boolean[] { false, true }) {
			// Arguments: walker, start (2, 2), goal (13, 2), range 0, best, then near off.
			assertTrue(pathFinder.findPath(walker, 2, 2, 13, 2, 0, best, false));
			MotionState motion = new MotionState();
			walker.path.toMotionState(motion);
			// destination first, start last, every step one cell from the next and off the wall
			assertEquals(13f, motion.steps[0].x, 0);
			assertEquals(2f, motion.steps[0].y, 0);
			assertEquals(2f, motion.steps[motion.count - 1].x, 0);
			for (int i = 0; i < motion.count; i++) {
				Step s = motion.steps[i];
				// No step may touch x = 8 at or above row 12, neither the water nor the rock.
				assertFalse(s.x == 8 && s.y <= 12);
				if (i > 0) assertTrue(Math.abs(s.x - motion.steps[i - 1].x) <= 1 && Math.abs(s.y - motion.steps[i - 1].y) <= 1);
			}
			// Each step carries the terrain dna of its cell, here Grass at the goal.
			assertSame(grass, motion.steps[0].dna);
		}

		// near stops next to the goal; a range that cannot reach past the wall fails
		assertTrue(pathFinder.findPath(walker, 2, 2, 8, 5, 0, true, true));
		// The goal (8, 5) is water, but near stops beside it; with range 5, the goal past the wall
		// cannot be reached, and the path is emptied.
		assertFalse(pathFinder.findPath(walker, 2, 2, 13, 2, 5, false, false));
		assertEquals(0, walker.path.count);

		// a direct path is walked to its end; a rock placed on it stops the walker
		assertTrue(pathFinder.findDirectPath(walker, 2, 2, 6, 2));
		// A direct path includes both ends: x = 2, 3, 4, 5, 6 gives 5 steps.
		assertEquals(5, walker.path.count);
		// The walk starts from the path's own position, so it is reset to the start first.
		walker.path.x = 2;
		walker.path.y = 2;
		// Each move at speed 10 over 0.1 s advances along the path; the loop ends when move
		// returns false.
		while (walker.path.move(walker.path.x, walker.path.y, 10, 0.1f, false)) { }
		assertFalse(walker.path.densityChanged);
		assertEquals(6, Math.round(walker.path.x));
		assertTrue(pathFinder.findDirectPath(walker, 2, 2, 6, 2));
		// A rock created at (3, 2) lies on the direct path just rebuilt.
		entities.create(rock, 3, 2);
		// The first move hits the rock, returns false and flags a density change.
		assertFalse(walker.path.move(2, 2, 10, 0.1f, false));
		assertTrue(walker.path.densityChanged);
	}

	@Test
	public void refusesInvalidLocation() {
		assertTrue(pathFinder.isValidLocation(walker, 5, 5));
		// water for a land walker, the rock's cell for anyone but the rock, outside the world
		assertFalse(pathFinder.isValidLocation(walker, 8, 3));
		// The rock's cell is closed to the walker and to the Grass dna, but open to the rock
		// itself.
		assertFalse(pathFinder.isValidLocation(walker, 8, 12));
		assertFalse(pathFinder.isValidLocation(grass, 8, 12));
		assertTrue(pathFinder.isValidLocation(stone, 8, 12));
		// The Rock dna, with mobility 0, passes the check on water.
		assertTrue(pathFinder.isValidLocation(rock, 8, 3));
		// x = 16 is past the last index, 15.
		assertFalse(pathFinder.isValidLocation(walker, 16, 0));
		assertSame(water, pathFinder.getDnaAt(8, 3));

		// The water goal cannot be reached without near.
		assertFalse(pathFinder.findPath(walker, 2, 2, 8, 3, 0, true, false));
		// The straight line from (6, 3) to (10, 3) crosses the water at x = 8.
		assertFalse(pathFinder.findDirectPath(walker, 6, 3, 10, 3));

		// once the rock is gone its cell is open
		entities.dispose(stone.id);
		// Disposing the rock clears its cell in the grid.
		assertTrue(pathFinder.isValidLocation(walker, 8, 12));
	}
}
