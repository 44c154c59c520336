/*
 * Encodes a Modify as three ints, id, targetId and modifierId, and decodes them in that same
 * order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Modify;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class ModifySerializer extends Serializer<Modify> {

	/**
	 * 12 = three 4-byte ints. None is narrowed, so each is carried over its full int range.
	 */
	private static final int SIZE = 12;

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Modify alloc() {
		return new Modify();
	}

	@Override
	public void free(Modify data) {
	}

	@Override
	protected void writeContent(Modify data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		out.writeInt(data.targetId);
		out.writeInt(data.modifierId);
	}

	@Override
	protected void readContent(Modify data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.targetId = in.readInt();
		data.modifierId = in.readInt();
	}
}
