/*
 * Encodes a JoinResponse as the userId and charId ints, a one-byte code, then the map and message
 * strings. The trailing strings make its length variable, which is why size returns DYNAMIC.
 * readContent reads the fields in the identical order, since nothing in the stream marks where one
 * field ends.
 */
package com.pridanix.core.serializer.security;

import com.pridanix.core.api.session.JoinResponse;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class JoinResponseSerializer extends Serializer<JoinResponse> {

    @Override
    public int size() {
        return DYNAMIC;
    }

    @Override
    public JoinResponse alloc() {
        return new JoinResponse();
    }

    @Override
    public void free(JoinResponse data) {

    }

    @Override
    protected void writeContent(JoinResponse data, MessageOutputStream out) throws IOException {
        out.writeInt(data.userId);
        out.writeInt(data.charId);
        out.writeByte(data.code);
        out.writeUTF(data.map);
        out.writeUTF(data.message);
    }

    @Override
    protected void readContent(JoinResponse data, MessageInputStream in, int ver) throws IOException {
        data.userId = in.readInt();
        data.charId = in.readInt();
        data.code = in.readByte();
        data.map = in.readUTF();
        data.message = in.readUTF();
    }
}
