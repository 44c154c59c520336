/*
 * Encodes a MotionState as a header of id, dnaId, speed and a step count, followed by that many
 * steps. Each step is an x and a y float plus its dna id as a short. readContent rebuilds each
 * step as a new Step, turns the short back into a DnaMap entry and appends the step through
 * data.add.
 */
package com.pridanix.core.serializer.state;

import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Step;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class MotionStateSerializer extends Serializer<MotionState> {

    @Override
    public int size() {
        return DYNAMIC;
    }

    @Override
    public MotionState alloc() {
        return new MotionState();
    }

    @Override
    public void free(MotionState data) {

    }

    @Override
    public void writeContent(MotionState data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        out.writeInt(data.dnaId);
        out.writeFloat(data.speed);
        // Each step after this header costs 4 + 4 + 2 = 10 bytes, so three steps give 14 header
        // bytes plus 30.
        out.writeShort((short) data.count);

        for (int i = 0; i < data.count; i++) {
            Step step = data.steps[i];

            out.writeFloat(step.x);
            out.writeFloat(step.y);
            out.writeShort((short) step.dna.id);
        }
    }

    @Override
    public void readContent(MotionState data, MessageInputStream in, int version) throws IOException {
        data.id = in.readInt();
        data.dnaId = in.readInt();
        data.speed = in.readFloat();

        // A negative count read from the stream makes the loop below run zero times.
        int count = in.readShort();
        // count is cleared before the loop so the add calls build the step list from empty, not
        // after steps left from an earlier use of the object.
        data.count = 0;

        for (int i = 0; i < count; i++) {
            Step step = new Step();
            step.x = in.readFloat();
            step.y = in.readFloat();
            step.dna = DnaMap.get(in.readShort());
            data.add(step);
        }
    }
}
