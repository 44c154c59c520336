/*
 * Encodes a Move as its int id and an x, y pair cut to shorts, and reads them back in that order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Move;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class MoveSerializer extends Serializer<Move> {

	/**
	 * 8 = 4 (id) + 2 (x) + 2 (y).
	 */
	final static int SIZE = 8;

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Move alloc() {
		return new Move();
	}

	@Override
	public void free(Move data) {
	}

	@Override
	protected void writeContent(Move data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		// Coordinates keep only their low 16 bits, so positions outside the short range do not
		// round-trip. CraftSerializer writes its x and y the same way.
		out.writeShort((short) data.x);
		out.writeShort((short) data.y);
	}

	@Override
	protected void readContent(Move data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.x = in.readShort();
		data.y = in.readShort();
	}
}
