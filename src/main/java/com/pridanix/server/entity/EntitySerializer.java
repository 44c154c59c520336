/*
 * Writes and reads server entities as a fixed header followed by optional state blocks chosen by
 * the states bitmask. writeContent and readContent must keep the same field and block order, with
 * the char state block last, or every later field is misread. Reading fills reusable scratch state
 * objects and hands them to the entity's setters.
 */
package com.pridanix.server.entity;

import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.api.state.PositionState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.serializer.state.CharStateSerializer;
import com.pridanix.core.serializer.state.LifeStateSerializer;
import com.pridanix.core.serializer.state.PickStateSerializer;
import com.pridanix.core.serializer.state.PositionStateSerializer;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class EntitySerializer extends Serializer<Entity> {
    private CharStateSerializer charStateSerializer = new CharStateSerializer();
    private PositionStateSerializer positionStateSerializer = new PositionStateSerializer();
    private LifeStateSerializer lifeStateSerializer = new LifeStateSerializer();
    private PickStateSerializer pickStateSerializer = new PickStateSerializer();

    /**
     * Scratch states reused by every read instead of allocating new ones per entity.
     */
    DnaState dnaState = new DnaState();
    PositionState positionState = new PositionState();
    LifeState lifeState = new LifeState();
    CharState charState = new CharState();
    PickState pickState = new PickState();

	@Override
	public Entity alloc() {
		return new Entity();
	}

	/**
	 * Nothing to release; alloc always creates a fresh entity.
	 */
	@Override
	public void free(Entity data) {

	}

    @Override
    protected int size() {
        return 0;
    }

    @Override
    protected void writeContent(Entity data, MessageOutputStream out) throws IOException {
        out.writeInt(data.id);
        out.writeBoolean(data.created);
        out.writeBoolean(data.controlled);
        // The bitmask goes out before the blocks it governs so that readContent can tell which
        // blocks follow.
        out.writeInt(data.states);
        out.writeInt(data.posX);
        out.writeInt(data.posY);
        out.writeInt(data.tickCount);

        if(data.hasState(1)) {
            // Only the dna id is stored, narrowed to a short; reading looks the dna up again in
            // DnaMap.
            out.writeShort((short)data.dnaState.dna.id);
        }
        if(data.hasState(4)) {
            positionStateSerializer.writeContent(data.positionState, out);
        }
        if(data.hasState(16)) {
            lifeStateSerializer.writeContent(data.lifeState, out);
        }
        if(data.hasState(32)) {
            pickStateSerializer.writeContent(data.pickState, out);
        }
        if(data.hasState(2)) {
            charStateSerializer.writeContent(data.charState, out);
        }
    }

    @Override
    protected void readContent(Entity data, MessageInputStream in, int version) throws IOException {
        data.id = in.readInt();
        data.created = in.readBoolean();
        data.controlled = in.readBoolean();
        data.states = in.readInt();
        data.posX = in.readInt();
        data.posY = in.readInt();
        data.tickCount = in.readInt();

        if(data.hasState(1)) {
            dnaState.dna = DnaMap.get(in.readShort());
            data.setDnaState(dnaState);
        }

        if(data.hasState(4)) {
            // The stream version read by the caller is passed on to each state serializer.
            positionStateSerializer.readContent(positionState, in, version);
            data.setPositionState(positionState);
        }
        if(data.hasState(16)) {
            lifeStateSerializer.readContent(lifeState, in, version);
            data.setLifeState(lifeState);
        }
        if(data.hasState(32)) {
            pickStateSerializer.readContent(pickState, in, version);
            data.setPickState(pickState);
        }
        if(data.hasState(2)) {
            charStateSerializer.readContent(charState, in, version);
            data.setCharState(charState);
        }

        // 53: the dna, position, life and pick states together
        if(!data.hasState(53)) {
            // A missing required state is only logged; the read still completes without throwing.
            Ge.log.e(data + " didn't loaded all required states: " + data.active + " (" + data.states + ")");
        }
    }
}
