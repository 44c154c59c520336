/*
 * Writes and reads a Transfer as six fixed-width fields in one shared order: id, fromId, fromSlot,
 * amount, toId, toSlot.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.player.Transfer;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class TransferSerializer extends Serializer<Transfer> {

    /**
     * 4 + 4 + 2 + 4 + 4 + 2 bytes for the four ints and two shorts gives 20, so this must change
     * if a field is added or resized.
     */
    private static final int SIZE = 20;

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public Transfer alloc() {
        return new Transfer();
    }

    @Override
    public void free(Transfer data) {

    }

    @Override
    protected void writeContent(Transfer data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        out.writeInt(data.fromId);
        // Both slots are narrowed to short, so only slot values within the short range come back
        // unchanged.
        out.writeShort((short) data.fromSlot);
        out.writeInt(data.amount);
        out.writeInt(data.toId);
        out.writeShort((short) data.toSlot);
    }

    @Override
    protected void readContent(Transfer data, MessageInputStream in, int ver) throws IOException {
        data.id = in.readInt();
        data.fromId = in.readInt();
        data.fromSlot = in.readShort();
        data.amount = in.readInt();
        data.toId = in.readInt();
        data.toSlot = in.readShort();
    }
}
