/*
 * Encodes an Act as two ints, id and targetId, followed by one action byte, and decodes them in
 * that same order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Act;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class ActSerializer extends Serializer<Act> {

	/**
	 * 9 = 4 (id) + 4 (targetId) + 1 (action), exactly what writeContent emits. Adding or widening
	 * a field means changing this count too.
	 */
	private static final int SIZE = 9;

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Act alloc() {
		return new Act();
	}

	@Override
	public void free(Act data) {
	}

	@Override
	protected void writeContent(Act data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		out.writeInt(data.targetId);
		out.writeByte(data.action);
	}

	@Override
	protected void readContent(Act data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.targetId = in.readInt();
		data.action = in.readByte();
	}
}
