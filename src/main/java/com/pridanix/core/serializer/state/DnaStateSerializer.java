/*
 * Sends a DnaState as its int id plus the id of its dna entry as a short. On read the short is
 * turned back into an entry through DnaMap.get, so both ends need matching DnaMap contents.
 */
package com.pridanix.core.serializer.state;

import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class DnaStateSerializer extends Serializer<DnaState> {

    @Override
    public int size() {
        return DYNAMIC;
    }

    @Override
    public DnaState alloc() {
        return new DnaState();
    }

    @Override
    public void free(DnaState data) {

    }

    @Override
    protected void writeContent(DnaState data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        // data.dna must be set before writing, and its id must fit in a short to round-trip.
        out.writeShort((short) data.dna.id);
    }

    @Override
    protected void readContent(DnaState data, MessageInputStream in, int ver) throws IOException {
        data.id = in.readInt();
        data.dna = DnaMap.get(in.readShort());
    }
}
