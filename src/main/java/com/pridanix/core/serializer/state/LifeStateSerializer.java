package com.pridanix.core.serializer.state;

import com.pridanix.core.api.state.LifeState;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

/**
 * Writes a LifeState as an int id followed by health, stamina and container as shorts, and reads
 * them back in that same order.
 */
public class LifeStateSerializer extends Serializer<LifeState> {

    /**
     * 4 bytes for id plus 2 each for health, stamina and container gives 10, and this must track
     * the fields in writeContent.
     */
    private static final int SIZE = 10;

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public LifeState alloc() {
        return new LifeState();
    }

    @Override
    public void free(LifeState data) {

    }

    @Override
    public void writeContent(LifeState data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        out.writeShort(data.health);
        out.writeShort(data.stamina);
        out.writeShort(data.container);
    }

    @Override
    public void readContent(LifeState data, MessageInputStream in, int version) throws IOException {
        data.id = in.readInt();
        data.health = in.readShort();
        data.stamina = in.readShort();
        data.container = in.readShort();
    }
}
