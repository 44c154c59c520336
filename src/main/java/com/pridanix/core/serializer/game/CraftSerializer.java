/*
 * Encodes a Craft as a fixed record of ids, the dna to craft, an x, y position, a pick flag,
 * amount, recipe byte and credits. It reads the fields back in the same order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Craft;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class CraftSerializer extends Serializer<Craft> {

	/**
	 * 22 = 4 (id) + 4 (crafterId) + 2 (dnaToCraftId) + 2 (x) + 2 (y) + 1 (pick) + 2 (amount) + 1
	 * (recipe) + 4 (credits).
	 */
	final static int SIZE = 22;

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Craft alloc() {
		return new Craft();
	}

	@Override
	public void free(Craft data) {
	}

	@Override
	protected void writeContent(Craft data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		out.writeInt(data.crafterId);
		out.writeShort(data.dnaToCraftId);
		// x and y are cut to 16 bits and recipe to 8, so values outside those ranges do not come
		// back as written.
		out.writeShort((short) data.x);
		out.writeShort((short) data.y);
		out.writeByte((byte) (data.pick ? 1 : 0));
		out.writeShort(data.amount);
		out.writeByte((byte) data.recipe);
		out.writeInt(data.credits);
	}

	@Override
	protected void readContent(Craft data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.crafterId = in.readInt();
		data.dnaToCraftId = in.readShort();
		data.x = in.readShort();
		data.y = in.readShort();
		// Only the byte 1 reads as true, so any other value gives false, not just 0.
		data.pick = in.readByte() == 1;
		data.amount = in.readShort();
		data.recipe = in.readByte();
		data.credits = in.readInt();
	}

}
