/*
 * Finds entities near a ground point and orders them for selection. pick scans each vision layer,
 * skips the local player, inactive entities and entities with a positive parent id, and fills a
 * sorted set from a fixed pool of reused Pickable objects. Each call clears the set and overwrites
 * the pooled objects, so a caller must finish with a result before the next pick.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.utils.Array;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

import java.util.TreeSet;

public class Picker {

	private static final float PICK_RANGE = 0.8f;
	
	/**
	 * Caps a pick at 50 candidates; pick returns early once the set holds that many.
	 */
	private final Pickable[] pickables = new Pickable[50];
	private final TreeSet<Pickable> list;	
	
	public Picker() {
		for (int i = 0; i < pickables.length; i++) {
			pickables[i] = new Pickable();
		}
		list = new TreeSet<Pickable>();
	}
	
	public void clear() {
		list.clear();
	}
	
	public TreeSet<Pickable> pick(float x, float y) {
		list.clear();
		
		for (int i = 0; i < C.vision.layers.length; i++) {
			Array<Entity> layer = C.vision.layers[i];
			for (int j = 0; j < layer.size; j++) {
				Entity entity = layer.get(j);
				if (entity.active && entity.id != C.playerId && entity.pickState != null && entity.dna != null &&
						entity.pickState.parentId <= 0) {
					int size = list.size();
					if (size >= pickables.length) return list;
					float dist = entity.pos.dst(x, y);
					// The reach grows with vertical scale but never drops below 0.8; an entity
					// with scale.y 2 can be picked up to 1.6 units away.
					if (dist > PICK_RANGE * Math.max(1, entity.scale.y))
						continue;
					
					Pickable pickable = pickables[size];
					pickable.entity = entity;
					pickable.distance = dist;
					list.add(pickable);
				}
			}
		}
		
		return list;
	}
	
	public class Pickable implements Comparable<Pickable> {
		public Entity entity;
		public float distance;
		
		@Override
		public int compareTo(Pickable o) {
			// Returns 0 only when an entity is null. Otherwise equal priority, layer and name fall
			// back to the distance test, so the TreeSet keeps separate entries for different
			// entities.
			int result = -1;
			if (entity == null || o.entity == null) {
				return 0;
			}
			
			// Higher pick priority, then higher layer, sort first
			if (entity.pickPriority < o.entity.pickPriority) {
				result = 1;
			} else if (entity.pickPriority == o.entity.pickPriority) {
				if (entity.layer < o.entity.layer) {
					result = 1;
				} else if (entity.layer == o.entity.layer) {
					int nameCompare = entity.dnaState.dna.name.compareTo(o.entity.dnaState.dna.name);
					if (nameCompare != 0)  {
						result = nameCompare;
					} else {
						if (distance < o.distance) {
							result = -1;
						} else {
							result = 1;
						}
					}
				} 
			}
			return result;
		}
	}
}
