/*
 * Sends the paused flag as one byte, 1 for true and 0 for false, which gives a fixed size of 1.
 */
package com.pridanix.core.serializer.security;

import com.pridanix.core.api.session.Pause;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class PauseSerializer extends Serializer<Pause> {

    @Override
    public Pause alloc() {
        return new Pause();
    }

    @Override
    public void free(Pause data) {

    }

    @Override
    protected int size() {
        return 1;
    }

    @Override
    protected void writeContent(Pause data, MessageOutputStream out) throws IOException {
        out.writeByte((byte) (data.paused ? 1 : 0));
    }

    @Override
    protected void readContent(Pause data, MessageInputStream in, int ver) throws IOException {
        // Any byte other than exactly 1 decodes as not paused.
        data.paused = in.readByte() == 1;
    }
}
