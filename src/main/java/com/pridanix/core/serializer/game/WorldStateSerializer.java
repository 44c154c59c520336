/*
 * Packs a WorldState into a long totalTime, time as a short, an int level and the wave flag as one
 * byte, and reads them back in the same order.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.world.WorldState;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class WorldStateSerializer extends Serializer<WorldState> {

    /**
     * 8 + 2 + 4 + 1 = 15 bytes.
     */
    static final int SIZE = 15;

    @Override
    public WorldState alloc() {
        return new WorldState();
    }

    @Override
    public void free(WorldState data) {

    }

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(WorldState data, MessageOutputStream out) throws IOException {
        out.writeLong(data.totalTime);
        // time is narrowed to short on write, so values outside the short range do not round-trip.
        out.writeShort((short) data.time);
        out.writeInt(data.level);
        out.writeByte((byte) (data.wave ? 1 : 0));
    }

    @Override
    protected void readContent(WorldState data, MessageInputStream in, int ver) throws IOException {
        data.totalTime = in.readLong();
        data.time = in.readShort();
        data.level = in.readInt();
        // Only a byte of exactly 1 decodes as true, and any other value gives false.
        data.wave = in.readByte() == 1;
    }
}
