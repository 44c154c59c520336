/*
 * Quadtree node whose whole subtree is built at construction down to MAX_DEPTH, so splitting only
 * sets subdivided and re-adds its entities into children that already exist. Entities sit only in
 * the lists of nodes that are not subdivided, and each points back to its node through
 * quadTreeNode. QuadTree calls isInside and remove to evict an entity that has moved out of its
 * node.
 */
package com.pridanix.core.math;

import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.entity.AbstractEntityArray;

import fabrica.ge.Ge;

import java.util.ArrayList;

public class QuadTreeNode
{
	/**
	 * The root is depth 0 and the leaves are depth 4, so each tree eagerly holds 1+4+16+64+256 =
	 * 341 nodes; a root of size 1024 gives leaves 64 units wide.
	 */
	final static int MAX_DEPTH = 4;
	/**
	 * Nodes at MAX_DEPTH never split, so their lists can grow past this.
	 */
	final static int MAX_ITEMS = 50;

	public final QuadTree tree;
	private int depth;
	private int size;
	private int halfSize;

	private int originX;
	private int originY;

	private final ArrayList<AbstractEntity> items;
	private QuadTreeNode[][] nodes;
	private boolean subdivided;

	protected QuadTreeNode(QuadTree tree, int depth, int size, int originX, int originY)
	{
		this.tree = tree;
		this.depth = depth;
		this.size = size;
		this.halfSize = size / 2;
		this.originX = originX;
		this.originY = originY;

		this.items = new ArrayList<>();
		nodes = new QuadTreeNode[2][2];
		subdivided = false;

		if (depth < MAX_DEPTH)
		{
			int cdepth = depth + 1;
			nodes[0][0] = new QuadTreeNode(tree, cdepth, halfSize, originX, originY);
			nodes[0][1] = new QuadTreeNode(tree, cdepth, halfSize, originX, originY + halfSize);
			nodes[1][0] = new QuadTreeNode(tree, cdepth, halfSize, originX + halfSize, originY);
			nodes[1][1] = new QuadTreeNode(tree, cdepth, halfSize, originX + halfSize, originY + halfSize);
		}
	}

	protected void add(AbstractEntity item)
	{
		if (subdivided)
		{
			// Integer quadrant index: with origin 0, halfSize 512 and posX 700, qx is 1. Any index
			// outside 0..1 is logged and the entity is left unindexed.
			int qx = (item.posX - originX) / halfSize;
			int qy = (item.posY - originY) / halfSize;
			if (qx > 1 || qy > 1 || qx < 0 || qy < 0)
			{
				Ge.log.e("Cannot add " + item +
						" to quadtree: "+ originX + ":" + originY  + " @ " + item.posX + ":" + item.posY + " depth:" + depth + " halfSize:" + halfSize + " (" + qx + ":" + qy + ")");
				item.quadTreeNode = null;
			}
			else
			{
				nodes[qx][qy].add(item);
			}
		}
		else
		{
			items.add(item);

			// If this node is now over capacity, subdivide
			if(items.size() >= MAX_ITEMS && depth < MAX_DEPTH)
			{
				subdivide();
				items.clear();
			}
			else
			{
				item.quadTreeNode = this;
			}
		}
	}

	private void subdivide()
	{
		// The flag is set before re-adding, so each add call below routes into a child instead of
		// appending back to this list.
		subdivided = true;

		// Insert all existing items into child grids
		AbstractEntity item;
		int count = items.size();
		for (int i = 0; i < count; i++)
		{
			item = items.get(i);
			add(item);
		}
	}

	/**
	 * Skips children whose square misses the box x±bounds, y±bounds; with x 100 and bounds 20, the
	 * child at originX 512 is skipped because 120 < 512. Leaves return all their entities
	 * unfiltered, so the results are only candidates.
	 */
	protected void query(int x, int y, float bounds, AbstractEntityArray result)
	{
		if(subdivided)
		{
			for(int qx = 0; qx < 2; qx++)
			{
				for (int qy = 0; qy < 2; qy++)
				{
					QuadTreeNode node = nodes[qx][qy];
					if (node == null ||
							x + bounds < node.originX ||
							y + bounds < node.originY ||
							x - bounds > node.originX + halfSize ||
							y - bounds > node.originY + halfSize)
						continue;
					node.query(x, y, bounds, result);
				}
			}
		}
		else
		{
			int itemSize = items.size();
			for (int i = 0; i < itemSize; i++)
			{
				result.add(items.get(i));
			}
		}
	}

	public void toString(StringBuilder sb)
	{
		for (int i = 0; i < depth; i++)
		{
			sb.append(" ");
		}
		sb.append(depth + "> " + originX + ":" + originY  + " size:" + size + " items:" + items.size());
		sb.append("\n");
		if (subdivided)
		{
			for (int qx = 0; qx < 2; qx++)
			{
				for (int qy = 0; qy < 2; qy++)
				{
					// The indices are swapped relative to query, so children print in quadrant
					// order (0,0), (1,0), (0,1), (1,1) by x,y.
					QuadTreeNode node = nodes[qy][qx];
					if (node == null) continue;
					node.toString(sb);
				}
			}
		}
	}

	public void remove(AbstractEntity item)
	{
		items.remove(item);
		if(subdivided && items.isEmpty())
			subdivided = false;
	}

	/**
	 * Bounds are half-open, so an entity exactly at originX + size belongs to the next square.
	 */
	public boolean isInside(AbstractEntity item)
	{
		return item.posX >= originX && item.posX < originX + size && item.posY >= originY && item.posY < originY + size;
	}
}
