/*
 * Encodes a PickState as id and parentId ints, then slot and equipped as one byte each, and reads
 * them back in that order.
 */
package com.pridanix.core.serializer.state;

import com.pridanix.core.api.state.PickState;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class PickStateSerializer extends Serializer<PickState> {

    /**
     * 4 + 4 + 1 + 1 = 10 bytes.
     */
    private static final int SIZE = 10;

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public PickState alloc() {
        return new PickState();
    }

    @Override
    public void free(PickState data) {

    }

    @Override
    public void writeContent(PickState data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        out.writeInt(data.parentId);
        // slot is cast to a byte, so only slots that fit in a byte come back unchanged.
        out.writeByte((byte) data.slot);
        out.writeByte(data.equipped);
    }

    @Override
    public void readContent(PickState data, MessageInputStream in, int version) throws IOException {
        data.id = in.readInt();
        data.parentId = in.readInt();
        data.slot = in.readByte();
        data.equipped = in.readByte();
    }
}
