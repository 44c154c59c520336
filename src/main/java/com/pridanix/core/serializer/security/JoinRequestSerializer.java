/*
 * Carries a JoinRequest as its token string alone. The size is DYNAMIC because the encoded length
 * varies with the token.
 */
package com.pridanix.core.serializer.security;

import com.pridanix.core.api.session.JoinRequest;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class JoinRequestSerializer extends Serializer<JoinRequest> {

    @Override
    public int size() {
        return DYNAMIC;
    }

    @Override
    public JoinRequest alloc() {
        return new JoinRequest();
    }

    @Override
    public void free(JoinRequest data) {

    }

    @Override
    protected void writeContent(JoinRequest data, MessageOutputStream out) throws IOException {
        // writeUTF here and readUTF in readContent must stay paired, so the reader consumes
        // exactly the bytes the writer produced.
        out.writeUTF(data.token);
    }

    @Override
    protected void readContent(JoinRequest data, MessageInputStream in, int ver) throws IOException {
        data.token = in.readUTF();
    }
}
