/*
 * Server entity array that supplies typed Entity storage to its generic base.
 */
package com.pridanix.server.entity;

import com.pridanix.core.api.entity.AbstractEntityArray;

public class EntityArray extends AbstractEntityArray<Entity> {

	@Override
	protected Entity[] createArray(int size) {
		return new Entity[size];
	}

}
