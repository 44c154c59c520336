/*
 * Spatial index over a square of side size anchored at 0,0 and built on QuadTreeNode; each indexed
 * entity remembers its leaf in quadTreeNode.
 */
package com.pridanix.core.math;

import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.entity.AbstractEntityArray;

public class QuadTree
{
	private QuadTreeNode root;

	private final int size;

	public QuadTree(int size)
	{
		this.size = size;
		reset();
	}

	public void reset()
	{
		root = new QuadTreeNode(this, 0, size, 0, 0);
	}

	public void update(AbstractEntity item, boolean visible)
	{
		if(item.quadTreeNode != null)
		{
			// An entity that left its leaf is only dropped here; it goes back in through root.add
			// on a later update while visible.
			if(!item.quadTreeNode.isInside(item))
			{
				item.quadTreeNode.remove(item);
				item.quadTreeNode = null;
			}
		}
		else if(visible)
		{
			root.add(item);
		}
	}

	public void query(int x, int y, float bounds, AbstractEntityArray result)
	{
		root.query(x, y, bounds, result);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		root.toString(sb);
		return sb.toString();
	}
}
