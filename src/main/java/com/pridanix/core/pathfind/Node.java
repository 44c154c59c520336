/*
 * Grid cell for the pathfinder, holding search state (parent, cost, heuristic, depth, iteration
 * stamps) and the Dna in effect there. That dna is derived: a collider entity wins over a ground
 * entity, which wins over the terrain dna given at construction. It is recomputed each time either
 * entity is set.
 */
package com.pridanix.core.pathfind;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.entity.AbstractEntity;

public class Node implements Comparable<Node>
{
	public final short x;
	public final short y;

	public Node parent;
	public int closeIteration;
	public int openIteration;
	public float cost;
	public float heuristic;
	public byte depth;

	public Dna dna;
	public final Dna terrainDna;
	private AbstractEntity collider;
	private AbstractEntity ground;

	public Node(int x, int y, Dna dna)
	{
		// Coordinates are narrowed to short, so values outside -32768..32767 wrap.
		this.x = (short) x;
		this.y = (short) y;
		this.terrainDna = dna;
		this.dna = dna;
		this.collider = null;
	}

	private void updateDna()
	{
		if(collider != null)
			dna = collider.dnaState.dna;
		else if(ground != null)
			dna = ground.dnaState.dna;
		else
			dna = terrainDna;
	}

	/* ground */
	public void setGround(AbstractEntity ground)
	{
		this.ground = ground;
		updateDna();
	}

	public AbstractEntity getGround()
	{
		return ground;
	}

	public boolean isGround(AbstractEntity item)
	{
		return ground == item;
	}

	/* collider */
	public void setCollider(AbstractEntity collider)
	{
		this.collider = collider;
		updateDna();
	}

	public AbstractEntity getCollider()
	{
		return collider;
	}

	public boolean isCollider(AbstractEntity item)
	{
		return collider == item;
	}

	public boolean contains(AbstractEntity item)
	{
		return ground == item || collider == item;
	}

	public int setParent(Node parent)
	{
		// A byte depth wraps to negative once a parent is at depth 127.
		depth = (byte) (parent.depth + 1);
		this.parent = parent;

		return depth;
	}

	@Override
	public int compareTo(Node o)
	{
		// Cost counts for a tenth, so the heuristic dominates. A node with h 10, c 50 scores 15
		// and sorts before one with h 20, c 10, which scores 21. compareToWithCost scores them 60
		// and 30 and reverses that order.
		float f = heuristic + cost * 0.1f;
		float of = o.heuristic + o.cost * 0.1f;

		return f < of ? -1 : f > of ? 1 : 0;
	}

	public int compareToWithCost(Node o)
	{
		float f = heuristic + cost;
		float of = o.heuristic + o.cost;

		return f < of ? -1 : f > of ? 1 : 0;
	}
}
