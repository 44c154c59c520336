/*
 * Serialises a Leave as two ints, userId then charId, and readContent reads them back in that
 * order.
 */
package com.pridanix.core.serializer.security;

import com.pridanix.core.api.session.Leave;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class LeaveSerializer extends Serializer<Leave> {

    @Override
    public Leave alloc() {
        return new Leave();
    }

    @Override
    public void free(Leave data) {

    }

    @Override
    protected int size() {
        // 4 bytes each for userId and charId gives 8, and this value must be kept in step with
        // writeContent if a field is added.
        return 8;
    }

    @Override
    protected void writeContent(Leave data, MessageOutputStream out) throws IOException {
        out.writeInt(data.userId);
        out.writeInt(data.charId);
    }

    @Override
    protected void readContent(Leave data, MessageInputStream in, int ver) throws IOException {
        data.userId = in.readInt();
        data.charId = in.readInt();
    }
}
