/*
 * Sends an AccessDenied as a single byte that holds its code, so the size is fixed at 1.
 */
package com.pridanix.core.serializer.security;

import com.pridanix.core.api.security.AccessDenied;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class AccessDeniedSerializer extends Serializer<AccessDenied> {

    @Override
    public int size() {
        return 1;
    }

    @Override
    public AccessDenied alloc() {
        return new AccessDenied();
    }

    @Override
    public void free(AccessDenied data) {

    }

    @Override
    protected void writeContent(AccessDenied data, MessageOutputStream out) throws IOException {
        // The cast keeps only the low 8 bits of code, so a code must fit in a byte to survive the
        // round trip.
        out.writeByte((byte) data.code);
    }

    @Override
    protected void readContent(AccessDenied data, MessageInputStream in, int ver) throws IOException {
        data.code = in.readByte();
    }
}
