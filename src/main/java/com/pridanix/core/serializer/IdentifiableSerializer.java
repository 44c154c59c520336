/*
 * Writes and reads an Identifiable as nothing but its id in two bytes, which is why size() reports
 * 2.
 */
package com.pridanix.core.serializer;

import com.pridanix.core.api.Identifiable;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class IdentifiableSerializer extends Serializer<Identifiable> {

	@Override
	public Identifiable alloc() {
		return new Identifiable();
	}

	@Override
	public void free(Identifiable data) {
	}

	@Override
	protected int size() {
		return 2;
	}

	@Override
	protected void writeContent(Identifiable data, MessageOutputStream out) throws IOException {
		// The cast keeps only the low 16 bits, so ids outside the short range do not survive the
		// round trip. Most serializers here write ids as full ints instead.
		out.writeShort((short) data.id);
	}

	@Override
	protected void readContent(Identifiable data, MessageInputStream in, int version) throws IOException {
		data.id = in.readShort();
	}
}
