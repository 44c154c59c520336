/*
 * Encodes an EntityQuery as its int id, the int entityId and a 16-bit offset, and reads them back
 * in that order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.world.EntityQuery;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class EntityQuerySerializer extends Serializer<EntityQuery> {

	/**
	 * 10 = 4 (id) + 4 (entityId) + 2 (offset).
	 */
	private static final int SIZE = 10;

	@Override
	public EntityQuery alloc() {
		return new EntityQuery();
	}

	@Override
	public void free(EntityQuery data) {
	}

	@Override
	protected int size() {
		return SIZE;
	}

	@Override
	protected void writeContent(EntityQuery data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		out.writeInt(data.entityId);
		// The cast keeps only the low 16 bits of offset, so offsets outside the short range come
		// back altered.
		out.writeShort((short) data.offset);
	}

	@Override
	protected void readContent(EntityQuery data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.entityId = in.readInt();
		data.offset = in.readShort();
	}
}
