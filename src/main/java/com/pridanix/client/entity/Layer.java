/*
 * A reusable, growable list of entities for one draw layer.
 */
package com.pridanix.client.entity;

/**
 * A list of entities rebuilt every frame: callers set count to 0 and add again. The array grows
 * as needed and is never shrunk.
 */
public class Layer {
	public Entity[] entities = new Entity[64];
	public int count;

	public void add(Entity entity) {
		if (count == entities.length) {
			// Doubling keeps appends cheap. For example, the 65th entity grows the array from 64
			// to 128 slots.
			Entity[] grown = new Entity[count * 2];
			System.arraycopy(entities, 0, grown, 0, count);
			entities = grown;
		}
		entities[count++] = entity;
	}
}
