package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Recipes;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

/**
 * Encodes a Recipes payload as two ints, id and crafterId, followed by the dnas array through
 * writeShorts, and reads them back in that order.
 */
public class RecipesSerializer extends Serializer<Recipes> {

	@Override
	public Recipes alloc() {
		return new Recipes();
	}

	@Override
	public void free(Recipes data) {
	}

	@Override
	protected int size() {
		// The dnas array can be any length, so the payload has no fixed size and DYNAMIC is
		// returned.
		return DYNAMIC;
	}

	@Override
	protected void writeContent(Recipes data, MessageOutputStream out) throws IOException {
		out.writeInt(data.id);
		out.writeInt(data.crafterId);
		out.writeShorts(data.dnas);
	}

	@Override
	protected void readContent(Recipes data, MessageInputStream in, int version) throws IOException {
		data.id = in.readInt();
		data.crafterId = in.readInt();
		data.dnas = in.readShorts();
	}
}
