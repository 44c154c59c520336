/*
 * Supplies Entity arrays and instances to the shared AbstractEntities base and counts per-update
 * results.
 */
package com.pridanix.client.entity;

import com.pridanix.core.api.entity.AbstractEntities;

public class Entities extends AbstractEntities<Entity> {
	
	/**
	 * Number of items whose update returned true during the most recent update(dt) call; reset to
	 * zero at the start of each call.
	 */
	public int updatedCount;
	
	public Entities(int worldSize) {
		
		super(worldSize);
	}
	
	@Override
	protected Entity[] newArray(int length) {

		return new Entity[length];
	}
	
	@Override
	protected Entity newInstance() {
		
		return new Entity();
	}
	
	@Override
	public void update(float dt) {
		
		updatedCount = 0;
		
		for (int i = 0; i < size; i++) {
			
			if (update(items[i], dt)) {
				
				updatedCount++;
			}
		}
	}
}
