/*
 * Encodes a Credit as three ints, id, amount and targetId, and decodes them in that same order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Credit;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class CreditSerializer extends Serializer<Credit> {

	/**
	 * 12 = three 4-byte ints. No field is narrowed, so the whole int range of amount is carried.
	 */
	private static final int SIZE = 12;

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Credit alloc() {
		return new Credit();
	}

	@Override
	public void free(Credit data) {
	}

	@Override
	protected void writeContent(Credit data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		out.writeInt(data.amount);
		out.writeInt(data.targetId);
	}

	@Override
	protected void readContent(Credit data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.amount = in.readInt();
		data.targetId = in.readInt();
	}

}
