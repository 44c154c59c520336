/*
 * Encodes an Equip as two ints, id and itemId, then equipSlot and toSlot as one byte each, and
 * reads them back in the same order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Equip;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class EquipSerializer extends Serializer<Equip> {

	/**
	 * 10 = 4 (id) + 4 (itemId) + 1 (equipSlot) + 1 (toSlot).
	 */
	final static int SIZE = 10;

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Equip alloc() {
		return new Equip();
	}

	@Override
	public void free(Equip data) {
	}

	@Override
	protected void writeContent(Equip data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		out.writeInt(data.itemId);
		// The two slot bytes must keep this order in both methods, since both are single bytes and
		// a swap would go unnoticed on read.
		out.writeByte(data.equipSlot);
		out.writeByte(data.toSlot);
	}

	@Override
	protected void readContent(Equip data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.itemId = in.readInt();
		data.equipSlot = in.readByte();
		data.toSlot = in.readByte();
	}

}
