/*
 * Encodes a PositionState as an int id followed by x, y, rotation and terrainDna as shorts, for a
 * fixed 12 bytes (4 + 4 × 2), read back in the same order.
 */
package com.pridanix.core.serializer.state;

import com.pridanix.core.api.state.PositionState;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class PositionStateSerializer extends Serializer<PositionState> {

    private static final int SIZE = 12;

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public PositionState alloc() {
        return new PositionState();
    }

    @Override
    public void free(PositionState data) {

    }

    @Override
    public void writeContent(PositionState data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        // x, y and rotation are narrowed to short, so only whole values within the short range
        // come back unchanged.
        out.writeShort((short) data.x);
        out.writeShort((short) data.y);
        out.writeShort((short) data.rotation);
        out.writeShort(data.terrainDna);
    }

    @Override
    public void readContent(PositionState data, MessageInputStream in, int version) throws IOException {
        data.id = in.readInt();
        data.x = in.readShort();
        data.y = in.readShort();
        data.rotation = in.readShort();
        data.terrainDna = in.readShort();
    }
}
