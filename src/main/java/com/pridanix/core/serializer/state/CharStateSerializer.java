/*
 * Encodes a CharState as an int id followed by the username and name strings, read back in the
 * same order. The strings give it a variable length, so size reports DYNAMIC.
 */
package com.pridanix.core.serializer.state;

import com.pridanix.core.api.state.CharState;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class CharStateSerializer extends Serializer<CharState> {

    @Override
    public void writeContent(CharState data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        // username comes before name on both sides, so swapping one pair without the other would
        // silently exchange the two values.
        out.writeUTF(data.username);
        out.writeUTF(data.name);
    }

    @Override
    public void readContent(CharState data, MessageInputStream in, int version) throws IOException {
        data.id = in.readInt();
        data.username = in.readUTF();
        data.name = in.readUTF();
    }

    @Override
    public CharState alloc() {
        return new CharState();
    }

    @Override
    public void free(CharState data) {

    }

    @Override
    protected int size() {
        return DYNAMIC;
    }
}
