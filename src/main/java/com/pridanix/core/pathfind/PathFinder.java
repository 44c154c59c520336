/*
 * Builds a grid of nodes, one per cell, from the terrain, tracks where entities stand on it, and
 * routes walkers across it. init must run before any other call. updateDensity and removeDensity
 * keep the placed map in step with each node's collider or ground, so an entity weighs on at most
 * one node at a time. isValidLocation and canEnter read that state. findDirectPath and findPath
 * write their result into the entity's own Path, which is created on first use. findPath reuses
 * node fields from one search to the next by stamping them with an iteration counter, instead of
 * clearing the whole grid.
 */
package com.pridanix.core.pathfind;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.dna.DnaMap;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.PriorityQueue;

/**
 * Grid of nodes, indexed [y][x], over the terrain. Entities outside containers weigh on the cell
 * they stand on: one with density becomes its collider, one with a surface (and no density) its
 * ground. A cell can be entered while its dna's density is below 100 and the surface under it
 * (ground or terrain) matches the walker's mobility; a mobility of 0 goes anywhere.
 */
public class PathFinder
{
	/**
	 * Cost of a diagonal step, the square root of two, compared with 1 for a straight step.
	 */
	private static final float DIAGONAL = 1.4142135f;

	public int size;
	public Node[][] nodes;

	/**
	 * Remembers the node each entity weighs on, so removeDensity can clear it without scanning the
	 * grid. Keys are compared by identity, so equal entities are never merged.
	 */
	private final IdentityHashMap<AbstractEntity, Node> placed = new IdentityHashMap<AbstractEntity, Node>();
	/**
	 * Bumped once per findPath. A node whose openIteration or closeIteration differs from it
	 * counts as untouched in the current search.
	 */
	private int iteration;

	/**
	 * Orders the open queue when findPath runs without best.
	 */
	private final Comparator<Node> byHeuristic = new Comparator<Node>()
	{
		@Override
		public int compare(Node a, Node b)
		{
			return a.compareTo(b);
		}
	};

	/**
	 * Orders the open queue when best is set.
	 */
	private final Comparator<Node> byCost = new Comparator<Node>()
	{
		@Override
		public int compare(Node a, Node b)
		{
			return a.compareToWithCost(b);
		}
	};

	public void init(Terrain terrain)
	{
		size = terrain.size;
		// A new grid holds no colliders or grounds, so placed is cleared to match, and entities
		// must be placed again with updateDensity.
		nodes = new Node[size][size];
		for (int y = 0; y < size; y++)
		{
			for (int x = 0; x < size; x++)
			{
				nodes[y][x] = new Node(x, y, DnaMap.get(terrain.data[y][x]));
			}
		}
		placed.clear();
	}

	/**
	 * What the cell is made of underfoot: its ground entity's dna, else its terrain.
	 */
	public Dna getDnaAt(int x, int y)
	{
		final Node node = nodes[y][x];
		final AbstractEntity ground = node.getGround();
		return ground != null ? ground.dnaState.dna : node.terrainDna;
	}

	public boolean isValidLocation(Dna dna, int x, int y)
	{
		return isValidLocation(dna, null, x, y);
	}

	/**
	 * Whether the entity may stand at (x, y): no other collider there, and the cell can be
	 * entered.
	 */
	public boolean isValidLocation(AbstractEntity entity, int x, int y)
	{
		return isValidLocation(entity.dnaState.dna, entity, x, y);
	}

	private boolean isValidLocation(Dna dna, AbstractEntity entity, int x, int y)
	{
		if (!inside(x, y))
			return false;
		final Node node = nodes[y][x];
		final AbstractEntity collider = node.getCollider();
		if (collider == null)
			return canEnter(node, dna.mobility);
		// its own cell is weighed without it
		final Dna under = getDnaAt(x, y);
		// Only the collider itself passes, and only when the ground or terrain under it is below
		// 100 density and suits the mobility. With a null entity, as from the Dna overload, any
		// collider blocks the cell.
		return collider == entity && under.density < 100 && matches(under, dna.mobility);
	}

	/**
	 * Places the entity's weight on (x, y), taking it off the cell it was on.
	 */
	public void updateDensity(AbstractEntity entity, int x, int y)
	{
		// Removing first keeps each entity on at most one node. It also clears the old cell when
		// the entity has become inactive, moved outside the grid or gone into a container.
		removeDensity(entity);

		if (!entity.active || !inside(x, y) || entity.dnaState == null || entity.dnaState.dna == null
				|| (entity.pickState != null && entity.pickState.isInsideContainer()))
			return;

		final Dna dna = entity.dnaState.dna;
		final Node node = nodes[y][x];
		// Density wins: an entity with both density and a surface becomes only a collider. An
		// entity with neither is placed nowhere and stays out of placed.
		if (dna.density > 0)
		{
			node.setCollider(entity);
			placed.put(entity, node);
		}
		else if (dna.surface != 0)
		{
			node.setGround(entity);
			placed.put(entity, node);
		}
	}

	public void removeDensity(AbstractEntity entity)
	{
		// The isCollider and isGround checks stop this from clearing another entity that has since
		// taken the same role on that node.
		final Node node = placed.remove(entity);
		if (node != null)
		{
			if (node.isCollider(entity))
				node.setCollider(null);
			if (node.isGround(entity))
				node.setGround(null);
		}
	}

	/**
	 * A straight line from (fx, fy) to (tx, ty). Walkers need every cell on it to be enterable;
	 * flyers only stay inside the world.
	 */
	public boolean findDirectPath(AbstractEntity entity, int fx, int fy, int tx, int ty)
	{
		// The path is begun before the bounds check, so a failed call still leaves the entity with
		// an empty path rather than an old one.
		final Path path = path(entity, fx, fy);
		path.begin();

		if (!inside(fx, fy) || !inside(tx, ty))
			return false;

		final Dna dna = entity.dnaState.dna;
		final boolean flying = dna.fly > 0;
		// Samples one cell per step along the longer axis. From (0,0) to (4,2), steps is 4 and the
		// cells visited are (1,1), (2,1), (3,2), (4,2). When the start and target are the same
		// cell, steps is 0 and neither loop runs.
		final int steps = Math.max(Math.abs(tx - fx), Math.abs(ty - fy));
		for (int i = 1; i <= steps; i++)
		{
			final Node node = nodes[fy + Math.round((ty - fy) * (float) i / steps)][fx + Math.round((tx - fx) * (float) i / steps)];
			// The start cell (i = 0) is never checked, and flyers skip the check entirely.
			if (!flying && !canEnter(node, dna.mobility))
				return false;
		}

		// Steps are added from the target back toward the start, the same order findPath gets by
		// following parents.
		for (int i = steps; i >= 1; i--)
		{
			path.step(nodes[fy + Math.round((ty - fy) * (float) i / steps)][fx + Math.round((tx - fx) * (float) i / steps)]);
		}
		path.end(nodes[fy][fx]);
		return true;
	}

	/**
	 * A* from (fx, fy) to (tx, ty), or to a cell next to it when near, within range cells of the
	 * start (no limit when range is 0 or less). With best the path is the cheapest, density
	 * counting as cost; otherwise the search heads straight for the goal. Fills the entity's path
	 * and returns true when the goal was reached; otherwise the path is left empty.
	 */
	public boolean findPath(AbstractEntity entity, int fx, int fy, int tx, int ty, int range, boolean best, boolean near)
	{
		final Path path = path(entity, fx, fy);
		path.begin();

		if (!inside(fx, fy) || !inside(tx, ty))
			return false;

		final int mobility = entity.dnaState.dna.mobility;
		// A range of 0 or less falls back to size, which no offset inside the grid can exceed, so
		// the search is unbounded.
		final int limit = range > 0 ? range : size;
		final Node start = nodes[fy][fx];

		// The new stamp makes every open and closed mark left by earlier searches stale at once.
		iteration++;
		final PriorityQueue<Node> open = new PriorityQueue<Node>(64, best ? byCost : byHeuristic);
		// The start node is reused from earlier searches, so its parent, depth and cost are reset
		// here.
		start.parent = null;
		start.depth = 0;
		start.cost = 0;
		start.heuristic = distance(fx, fy, tx, ty);
		start.openIteration = iteration;
		open.add(start);

		while (!open.isEmpty())
		{
			final Node node = open.poll();
			if (node.closeIteration == iteration)
				continue;
			node.closeIteration = iteration;

			if (isGoal(node, tx, ty, near))
			{
				// When the start is itself the goal, the loop adds nothing and only end receives
				// the start.
				for (Node n = node; n != start; n = n.parent)
				{
					path.step(n);
				}
				path.end(start);
				return true;
			}

			for (int dy = -1; dy <= 1; dy++)
			{
				for (int dx = -1; dx <= 1; dx++)
				{
					final int x = node.x + dx;
					final int y = node.y + dy;
					// The limit is a square box around the start: with range 3 from (10,10), only
					// x and y in 7..13 are expanded.
					if ((dx == 0 && dy == 0) || !inside(x, y) || Math.abs(x - fx) > limit || Math.abs(y - fy) > limit)
						continue;

					final Node next = nodes[y][x];
					// The start node is never passed to canEnter, so an entity can leave a cell it
					// could not enter.
					if (next.closeIteration == iteration || !canEnter(next, mobility))
						continue;
					// no corner cutting past a cell that cannot be entered
					if (dx != 0 && dy != 0 && (!canEnter(nodes[node.y][x], mobility) || !canEnter(nodes[y][node.x], mobility)))
						continue;

					// Step cost grows with the entered cell's density. A straight step onto
					// density 50 costs 1 × 1.5 = 1.5, and a diagonal step onto density 0 costs
					// 1.4142135.
					final float cost = node.cost + (dx != 0 && dy != 0 ? DIAGONAL : 1f) * (1f + next.dna.density / 100f);
					// A node already open is taken out and added again, because PriorityQueue does
					// not reorder an element whose cost changes in place.
					if (next.openIteration != iteration || cost < next.cost)
					{
						if (next.openIteration == iteration)
							open.remove(next);
						next.openIteration = iteration;
						next.cost = cost;
						next.heuristic = distance(x, y, tx, ty);
						next.setParent(node);
						open.add(next);
					}
				}
			}
		}

		return false;
	}

	private Path path(AbstractEntity entity, int fx, int fy)
	{
		// Created once with the first call's start position; later calls reuse it through begin
		// and end.
		if (entity.path == null)
			entity.path = new Path(fx, fy);
		return entity.path;
	}

	private boolean isGoal(Node node, int tx, int ty, boolean near)
	{
		// With near, any of the nine cells around the target ends the search; for a target at
		// (5,5), reaching (4,6) counts.
		return near ? Math.abs(node.x - tx) <= 1 && Math.abs(node.y - ty) <= 1 : node.x == tx && node.y == ty;
	}

	private boolean canEnter(Node node, int mobility)
	{
		// Density comes from node.dna, while the surface comes from getDnaAt, so a ground entity
		// can change which mobilities may enter the cell.
		return node.dna.density < 100 && matches(getDnaAt(node.x, node.y), mobility);
	}

	private static boolean matches(Dna under, int mobility)
	{
		// Mobility and surface are bit masks, and any shared bit allows entry. Mobility 2 can
		// enter surface 3 but not surface 1.
		return mobility <= 0 || (under.surface & mobility) != 0;
	}

	private boolean inside(int x, int y)
	{
		return x >= 0 && y >= 0 && x < size && y < size;
	}

	private static float distance(int x, int y, int tx, int ty)
	{
		final float dx = tx - x;
		final float dy = ty - y;
		// Straight-line distance; (0,0) to (3,4) gives 5.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
