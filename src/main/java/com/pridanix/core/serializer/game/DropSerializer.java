/*
 * Encodes a Drop as four ints, id, targetId, x and y, followed by the fromSlot byte, and decodes
 * them in the same order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Drop;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class DropSerializer extends Serializer<Drop> {

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Drop alloc() {
		return new Drop();
	}

	@Override
	public void free(Drop data) {
	}

	/**
	 * 17 = four 4-byte ints + 1 slot byte. It is declared below size() but is still the value
	 * size() returns, and it must track writeContent.
	 */
	private static final int SIZE = 17;

	@Override
	protected void writeContent(Drop data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		out.writeInt(data.targetId);
		out.writeInt(data.x);
		out.writeInt(data.y);
		// fromSlot is cut to 8 bits, so slot numbers outside byte range change in transit.
		out.writeByte((byte) data.fromSlot);
	}

	@Override
	protected void readContent(Drop data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.targetId = in.readInt();
		data.x = in.readInt();
		data.y = in.readInt();
		data.fromSlot = in.readByte();
	}
}
